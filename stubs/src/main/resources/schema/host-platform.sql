-- Tables of the course-management server's platform services (stand-in).
-- Queued tasks: run in-process by QueuedTaskManager; status and results kept here.
CREATE TABLE IF NOT EXISTS queued_tasks (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  task_type VARCHAR2(255) NOT NULL,
  title VARCHAR2(1000),
  arguments CLOB,
  initiator_user_pk1 NUMBER(38),
  status VARCHAR2(20) NOT NULL,
  results CLOB,
  dtcreated TIMESTAMP,
  dtstarted TIMESTAMP,
  dtfinished TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS queued_tasks_seq;
CREATE INDEX IF NOT EXISTS queued_tasks_status_ie ON queued_tasks (status);
-- Content alignments: the standards/goals (sog ids) an item (external id string) is aligned to.
CREATE TABLE IF NOT EXISTS cs_item_alignment (item_id VARCHAR(255) NOT NULL, sog_id VARCHAR(255) NOT NULL);
CREATE INDEX IF NOT EXISTS cs_item_alignment_ie1 ON cs_item_alignment (item_id);
-- LMS integrations (blackboard.platform.integration).
CREATE TABLE IF NOT EXISTS lms_integration (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  short_name VARCHAR2(333),
  institution_glcid VARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS lms_integration_seq START WITH 100;
-- whether the integrated LMS is offered the content system ('Y'/'N'), set by its content-system provider
ALTER TABLE lms_integration ADD COLUMN IF NOT EXISTS cs_available CHAR(1);
-- Metadata forms, their fields and the entities (content-system entry ids) they are associated with.
CREATE TABLE IF NOT EXISTS form (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  title VARCHAR2(333),
  header VARCHAR2(4000),
  integration_key VARCHAR2(255),
  entity_data_type VARCHAR2(255),
  is_system_available CHAR(1) DEFAULT 'N' NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS form_seq START WITH 100;
CREATE TABLE IF NOT EXISTS form_field (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  form_pk1 NUMBER(38) NOT NULL,
  label VARCHAR2(333),
  persistent_label VARCHAR2(333),
  attribute_name VARCHAR2(255),
  field_type VARCHAR2(50),
  display_order NUMBER(10) DEFAULT 0 NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS form_field_seq START WITH 100;
CREATE INDEX IF NOT EXISTS form_field_ie1 ON form_field (form_pk1);
CREATE TABLE IF NOT EXISTS entity_form (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  form_pk1 NUMBER(38) NOT NULL,
  entity_id VARCHAR2(255) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS entity_form_seq START WITH 100;
CREATE INDEX IF NOT EXISTS entity_form_ie1 ON entity_form (form_pk1);
CREATE INDEX IF NOT EXISTS entity_form_ie2 ON entity_form (entity_id);
-- Metadata attribute definitions and enumerated attribute types (blackboard.persist.metadata).
CREATE TABLE IF NOT EXISTS attribute_definition (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  name VARCHAR2(255) NOT NULL,
  label VARCHAR2(333),
  description VARCHAR2(4000),
  entity_data_type VARCHAR2(255) NOT NULL,
  value_type VARCHAR2(50),
  table_name VARCHAR2(255),
  column_name VARCHAR2(255),
  definition_type VARCHAR2(20),
  is_external CHAR(1) DEFAULT 'N' NOT NULL,
  is_secure CHAR(1) DEFAULT 'N' NOT NULL,
  status VARCHAR2(20),
  enum_type_pk1 NUMBER(38)
);
CREATE SEQUENCE IF NOT EXISTS attribute_definition_seq START WITH 100;
CREATE INDEX IF NOT EXISTS attribute_definition_ie1 ON attribute_definition (entity_data_type, name);
CREATE TABLE IF NOT EXISTS enum_attribute_type (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  name VARCHAR2(255),
  value_type VARCHAR2(50),
  entity_data_type VARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS enum_attribute_type_seq START WITH 100;
-- Standards, objectives and goals that items are aligned to (entity type "calipersog").
CREATE TABLE IF NOT EXISTS sog_standard (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  title VARCHAR2(1000)
);
CREATE SEQUENCE IF NOT EXISTS sog_standard_seq START WITH 100;
-- Blogs and journals, their entries and entry files (blackboard.platform.blog).
CREATE TABLE IF NOT EXISTS blogs (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  group_pk1 NUMBER(38),
  title VARCHAR2(333),
  description CLOB,
  description_type CHAR(1),
  is_journal CHAR(1) DEFAULT 'N' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  start_date TIMESTAMP,
  end_date TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS blogs_seq START WITH 100;
CREATE INDEX IF NOT EXISTS blogs_ie1 ON blogs (crsmain_pk1);
CREATE TABLE IF NOT EXISTS blog_entry (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  blogs_pk1 NUMBER(38) NOT NULL,
  title VARCHAR2(333),
  description CLOB,
  description_type CHAR(1)
);
CREATE SEQUENCE IF NOT EXISTS blog_entry_seq START WITH 100;
CREATE INDEX IF NOT EXISTS blog_entry_ie1 ON blog_entry (blogs_pk1);
CREATE TABLE IF NOT EXISTS blog_entry_files (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  blog_entry_pk1 NUMBER(38) NOT NULL,
  name VARCHAR2(1000)
);
CREATE SEQUENCE IF NOT EXISTS blog_entry_files_seq START WITH 100;
-- Group attempts on gradable items (gradebook_main) and their files (blackboard.platform.gradebook2).
CREATE TABLE IF NOT EXISTS group_attempt (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  gradebook_main_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS group_attempt_seq START WITH 100;
CREATE TABLE IF NOT EXISTS group_attempt_files (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  group_attempt_pk1 NUMBER(38) NOT NULL,
  name VARCHAR2(1000),
  file_type VARCHAR2(20) DEFAULT 'ATTEMPT' NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS group_attempt_files_seq START WITH 100;
-- Files of group file exchanges (blackboard.platform.group.fileexchange).
CREATE TABLE IF NOT EXISTS group_files (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  group_pk1 NUMBER(38) NOT NULL,
  file_name VARCHAR2(1000),
  link_name VARCHAR2(1000)
);
CREATE SEQUENCE IF NOT EXISTS group_files_seq START WITH 100;
