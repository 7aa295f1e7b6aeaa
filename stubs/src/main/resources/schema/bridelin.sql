-- Stand-in of the Bridelin storage server: its tables in the host database.
-- Entries (top-level directories 'T', directories 'D', files 'F'); PARENT_ID 0 = child of the root "/".
CREATE SEQUENCE IF NOT EXISTS xyf_files_seq;
CREATE TABLE IF NOT EXISTS xyf_files (
  file_id NUMBER(38) NOT NULL PRIMARY KEY,
  parent_id NUMBER(38) NOT NULL,
  entry_type CHAR(1) NOT NULL,
  docstore_name VARCHAR(100) NOT NULL,
  mime_type VARCHAR(255),
  owner_id NUMBER(38),
  created_by NUMBER(38),
  last_updated_by NUMBER(38),
  creation_date TIMESTAMP,
  last_update_date TIMESTAMP,
  quota NUMBER(38) DEFAULT -1 NOT NULL,
  quota_protected CHAR(1) DEFAULT 'N' NOT NULL,
  revisionable CHAR(1) DEFAULT 'N' NOT NULL,
  logging CHAR(1) DEFAULT 'N' NOT NULL,
  trashcan_path VARCHAR(2000),
  comment_sharing VARCHAR(100)
);
CREATE INDEX IF NOT EXISTS xyf_files_parent_ie ON xyf_files(parent_id);

-- The full path of each entry (one row per entry) in its virtual server.
CREATE TABLE IF NOT EXISTS xyf_urls (
  file_id NUMBER(38) NOT NULL PRIMARY KEY,
  virtual_server VARCHAR(100) NOT NULL,
  file_name VARCHAR(2000) NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS xyf_urls_name_ak ON xyf_urls(virtual_server, file_name);

-- The content versions of files.
CREATE SEQUENCE IF NOT EXISTS xyf_file_versions_seq;
CREATE TABLE IF NOT EXISTS xyf_file_versions (
  blob_id NUMBER(38) NOT NULL PRIMARY KEY,
  file_id NUMBER(38) NOT NULL,
  version_id INT NOT NULL,
  file_size NUMBER(38) NOT NULL,
  content BLOB,
  creation_date TIMESTAMP,
  created_by NUMBER(38)
);
CREATE INDEX IF NOT EXISTS xyf_file_versions_file_ie ON xyf_file_versions(file_id, version_id);

-- Principals known to the store (internal number, home directory of users).
CREATE SEQUENCE IF NOT EXISTS xyf_principal_lookups_seq;
CREATE TABLE IF NOT EXISTS xyf_principal_lookups (
  internal_principal_id NUMBER(38) NOT NULL PRIMARY KEY,
  principal_id VARCHAR(255) NOT NULL,
  home_directory VARCHAR(2000),
  home_virtual_server VARCHAR(100)
);
CREATE UNIQUE INDEX IF NOT EXISTS xyf_principal_lookups_ak ON xyf_principal_lookups(principal_id);

-- Access-control entries: direct permissions and the permissions new children inherit (Y/N/null).
CREATE TABLE IF NOT EXISTS xyf_access_control_entries (
  file_id NUMBER(38) NOT NULL,
  principal_id VARCHAR(255) NOT NULL,
  read_flag CHAR(1),
  write_flag CHAR(1),
  delete_flag CHAR(1),
  admin_flag CHAR(1),
  inherit_read_flag CHAR(1),
  inherit_write_flag CHAR(1),
  inherit_delete_flag CHAR(1),
  inherit_admin_flag CHAR(1),
  PRIMARY KEY (file_id, principal_id)
);

-- Property definitions (metadata) and property values (one row per value; arrays have several).
CREATE SEQUENCE IF NOT EXISTS xyf_property_definitions_seq;
CREATE TABLE IF NOT EXISTS xyf_property_definitions (
  propdef_id NUMBER(38) NOT NULL PRIMARY KEY,
  namespace VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  property_type INT NOT NULL,
  indexed_flag CHAR(1),
  public_flag CHAR(1),
  writable_flag CHAR(1),
  deleteable_flag CHAR(1),
  computed_flag CHAR(1),
  catalog_flag CHAR(1),
  description VARCHAR(1000)
);
CREATE UNIQUE INDEX IF NOT EXISTS xyf_property_definitions_ak ON xyf_property_definitions(namespace, name);
CREATE TABLE IF NOT EXISTS xyf_properties (
  file_id NUMBER(38) NOT NULL,
  propdef_id NUMBER(38) NOT NULL,
  value_index INT NOT NULL,
  value_text CLOB,
  PRIMARY KEY (file_id, propdef_id, value_index)
);

-- Locks on entries.
CREATE SEQUENCE IF NOT EXISTS xyf_locks_seq;
CREATE TABLE IF NOT EXISTS xyf_locks (
  lock_id NUMBER(38) NOT NULL PRIMARY KEY,
  file_id NUMBER(38) NOT NULL,
  principal_id VARCHAR(255) NOT NULL,
  lock_type INT NOT NULL,
  lock_depth INT NOT NULL,
  creation_date TIMESTAMP,
  expiration_date TIMESTAMP
);
CREATE INDEX IF NOT EXISTS xyf_locks_file_ie ON xyf_locks(file_id);

-- Comments on entries.
CREATE SEQUENCE IF NOT EXISTS xyf_comments_seq;
CREATE TABLE IF NOT EXISTS xyf_comments (
  comment_id NUMBER(38) NOT NULL PRIMARY KEY,
  file_id NUMBER(38) NOT NULL,
  principal_id VARCHAR(255) NOT NULL,
  comment_text CLOB,
  creation_date TIMESTAMP
);

-- Document stores (the part after "_" in an entry id is the store's name).
CREATE SEQUENCE IF NOT EXISTS xyf_document_stores_seq;
CREATE TABLE IF NOT EXISTS xyf_document_stores (
  docstore_name VARCHAR(100) NOT NULL PRIMARY KEY,
  display_name VARCHAR(255) NOT NULL
);

-- Content-parser factories registered for full-text indexing (name, class, file extensions, mime types).
CREATE TABLE IF NOT EXISTS xyf_content_parsers (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  class_name VARCHAR(512) NOT NULL,
  extensions VARCHAR(4000),
  mime_types VARCHAR(4000)
);
MERGE INTO xyf_content_parsers (name, class_name, extensions, mime_types) KEY(name) VALUES ('MicrosoftDocParserFactory', 'blackboard.cms.fulltext.MicrosoftDocParserFactory', 'doc,xls,ppt,docx,xlsx,pptx', 'application/msword,application/vnd.ms-excel,application/vnd.ms-powerpoint,application/vnd.openxmlformats-officedocument.wordprocessingml.document,application/vnd.openxmlformats-officedocument.spreadsheetml.sheet,application/vnd.openxmlformats-officedocument.presentationml.presentation');
