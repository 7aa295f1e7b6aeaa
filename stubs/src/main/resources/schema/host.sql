-- Stand-in of the course-management server: its own tables (users, courses, memberships, roles, course
-- objects, navigation, registries), with only the columns that code reads or writes.
-- Keys pk1 come from the sequences <table>_seq; booleans are CHAR(1) 'Y'/'N'.

-- Data sources (the origin of feed-loaded rows); row 1 is the server's own.
CREATE SEQUENCE IF NOT EXISTS data_source_seq START WITH 100;
CREATE TABLE IF NOT EXISTS data_source (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  batch_uid VARCHAR2(256) NOT NULL,
  description VARCHAR2(1000)
);
CREATE UNIQUE INDEX IF NOT EXISTS data_source_ak1 ON data_source(batch_uid);
MERGE INTO data_source KEY(pk1) VALUES (1, 'DEFAULT', 'The server''s own data');

-- Institution (portal) roles; row 1 is the default role of users that name none.
CREATE SEQUENCE IF NOT EXISTS institution_roles_seq START WITH 100;
CREATE TABLE IF NOT EXISTS institution_roles (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  role_id VARCHAR2(100) NOT NULL,
  role_name VARCHAR2(333) NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS institution_roles_ak1 ON institution_roles(role_id);
MERGE INTO institution_roles KEY(pk1) VALUES (1, 'DEFAULT', 'Default');

-- Course roles, one per CourseMembership.Role (course_role = its identifier).
CREATE SEQUENCE IF NOT EXISTS course_roles_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_roles (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  course_role VARCHAR2(50) NOT NULL,
  course_name VARCHAR2(100) NOT NULL,
  org_name VARCHAR2(100) NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS course_roles_ak1 ON course_roles(course_role);
MERGE INTO course_roles KEY(pk1) VALUES (1, 'INSTRUCTOR', 'Instructor', 'Instructor');
MERGE INTO course_roles KEY(pk1) VALUES (2, 'TEACHING_ASSISTANT', 'Teaching Assistant', 'Teaching Assistant');
MERGE INTO course_roles KEY(pk1) VALUES (3, 'COURSE_BUILDER', 'Course Builder', 'Course Builder');
MERGE INTO course_roles KEY(pk1) VALUES (4, 'GRADER', 'Grader', 'Grader');
MERGE INTO course_roles KEY(pk1) VALUES (5, 'STUDENT', 'Student', 'Student');
MERGE INTO course_roles KEY(pk1) VALUES (6, 'GUEST', 'Guest', 'Guest');
MERGE INTO course_roles KEY(pk1) VALUES (7, 'NONE', 'None', 'None');

-- Users. system_role: SYSTEM_ADMIN, USER, GUEST or NONE. Row 1 is the server's guest account.
CREATE SEQUENCE IF NOT EXISTS users_seq START WITH 100;
CREATE TABLE IF NOT EXISTS users (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  user_id VARCHAR2(100) NOT NULL,
  passwd VARCHAR2(100),
  firstname VARCHAR2(100),
  middlename VARCHAR2(100),
  lastname VARCHAR2(100),
  othername VARCHAR2(100),
  suffix VARCHAR2(100),
  title VARCHAR2(100),
  job_title VARCHAR2(100),
  email VARCHAR2(100),
  student_id VARCHAR2(100),
  batch_uid VARCHAR2(256),
  data_src_pk1 NUMBER(38) DEFAULT 1,
  institution_roles_pk1 NUMBER(38) DEFAULT 1 NOT NULL,
  system_role VARCHAR2(50) DEFAULT 'NONE' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  public_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  row_status NUMBER(1) DEFAULT 0 NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS users_ak1 ON users(user_id);
MERGE INTO users (pk1, user_id, firstname, lastname, system_role) KEY(pk1) VALUES (1, 'guest', 'Guest', 'User', 'GUEST');
-- Row 2 is the installation's administrator account, the user of the command-line tools' context.
MERGE INTO users (pk1, user_id, batch_uid, firstname, lastname, system_role) KEY(pk1) VALUES (2, 'administrator', 'administrator', 'System', 'Administrator', 'SYSTEM_ADMIN');

-- Secondary institution roles of users.
CREATE SEQUENCE IF NOT EXISTS user_roles_seq START WITH 100;
CREATE TABLE IF NOT EXISTS user_roles (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  users_pk1 NUMBER(38) NOT NULL,
  institution_roles_pk1 NUMBER(38) NOT NULL
);
CREATE INDEX IF NOT EXISTS user_roles_ie1 ON user_roles(users_pk1);

-- Observers (e.g. parents) and the users they observe.
CREATE SEQUENCE IF NOT EXISTS observer_association_seq START WITH 100;
CREATE TABLE IF NOT EXISTS observer_association (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  observer_pk1 NUMBER(38) NOT NULL,
  users_pk1 NUMBER(38) NOT NULL
);
CREATE INDEX IF NOT EXISTS observer_association_ie1 ON observer_association(observer_pk1);

-- Courses and organizations. service_level: FULL (course), COMMUNITY (organization) or SYSTEM.
CREATE SEQUENCE IF NOT EXISTS course_main_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_main (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  course_id VARCHAR2(100) NOT NULL,
  course_name VARCHAR2(333),
  batch_uid VARCHAR2(256),
  data_src_pk1 NUMBER(38) DEFAULT 1,
  service_level VARCHAR2(20) DEFAULT 'FULL' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  allow_guest_ind CHAR(1) DEFAULT 'N' NOT NULL,
  allow_observer_ind CHAR(1) DEFAULT 'N' NOT NULL,
  banner_url VARCHAR2(1000),
  row_status NUMBER(1) DEFAULT 0 NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS course_main_ak1 ON course_main(course_id);

-- Course memberships; role is the identifier of a CourseMembership.Role (INSTRUCTOR, STUDENT, ...).
CREATE SEQUENCE IF NOT EXISTS course_users_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_users (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  users_pk1 NUMBER(38) NOT NULL,
  role VARCHAR2(50) DEFAULT 'STUDENT' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  row_status NUMBER(1) DEFAULT 0 NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS course_users_ak1 ON course_users(crsmain_pk1, users_pk1);
CREATE INDEX IF NOT EXISTS course_users_ie1 ON course_users(users_pk1);

-- Course groups and their members (course memberships).
CREATE SEQUENCE IF NOT EXISTS groups_seq START WITH 100;
CREATE TABLE IF NOT EXISTS groups (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  group_name VARCHAR2(333) NOT NULL
);
CREATE INDEX IF NOT EXISTS groups_ie1 ON groups(crsmain_pk1);
CREATE SEQUENCE IF NOT EXISTS group_users_seq START WITH 100;
CREATE TABLE IF NOT EXISTS group_users (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  groups_pk1 NUMBER(38) NOT NULL,
  course_users_pk1 NUMBER(38) NOT NULL
);
CREATE INDEX IF NOT EXISTS group_users_ie1 ON group_users(course_users_pk1);

-- Course menu entries; target_type CONTENT (a content area) or CONTENT_ITEM.
CREATE SEQUENCE IF NOT EXISTS course_toc_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_toc (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  course_contents_pk1 NUMBER(38),
  label VARCHAR2(333),
  target_type VARCHAR2(20) DEFAULT 'CONTENT' NOT NULL,
  allow_guest_ind CHAR(1) DEFAULT 'N' NOT NULL,
  allow_observer_ind CHAR(1) DEFAULT 'N' NOT NULL,
  position NUMBER(10) DEFAULT 0 NOT NULL
);
CREATE INDEX IF NOT EXISTS course_toc_ie1 ON course_toc(crsmain_pk1);

-- Content items; text_format_type H (HTML), S (smart text), P (plain text).
CREATE SEQUENCE IF NOT EXISTS course_contents_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_contents (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  parent_pk1 NUMBER(38),
  title VARCHAR2(333),
  main_data NCLOB,
  text_format_type CHAR(1) DEFAULT 'S' NOT NULL,
  cnthndlr_handle VARCHAR2(100),
  folder_ind CHAR(1) DEFAULT 'N' NOT NULL,
  cartridge_ind CHAR(1) DEFAULT 'N' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  position NUMBER(10) DEFAULT 0 NOT NULL
);
CREATE INDEX IF NOT EXISTS course_contents_ie1 ON course_contents(parent_pk1);
CREATE INDEX IF NOT EXISTS course_contents_ie2 ON course_contents(crsmain_pk1);

-- Files of content items. storage_type LOCAL or CS (file_name then holds the content-system URL);
-- action LINK, EMBED, PACKAGE or BROKEN_IMAGE; parent_pk1 = the file this one belongs to.
CREATE SEQUENCE IF NOT EXISTS files_seq START WITH 100;
CREATE TABLE IF NOT EXISTS files (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  course_contents_pk1 NUMBER(38) NOT NULL,
  parent_pk1 NUMBER(38),
  file_name VARCHAR2(1000),
  link_name VARCHAR2(1000),
  storage_type VARCHAR2(10) DEFAULT 'LOCAL' NOT NULL,
  action VARCHAR2(20) DEFAULT 'LINK' NOT NULL
);
CREATE INDEX IF NOT EXISTS files_ie1 ON files(course_contents_pk1);
CREATE SEQUENCE IF NOT EXISTS file_registry_seq START WITH 100;
CREATE TABLE IF NOT EXISTS file_registry (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  files_pk1 NUMBER(38) NOT NULL,
  registry_key VARCHAR2(255) NOT NULL,
  registry_value VARCHAR2(4000)
);
CREATE INDEX IF NOT EXISTS file_registry_ie1 ON file_registry(files_pk1);

-- Staff information entries and folders.
CREATE SEQUENCE IF NOT EXISTS staff_information_seq START WITH 100;
CREATE TABLE IF NOT EXISTS staff_information (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  parent_pk1 NUMBER(38),
  title VARCHAR2(333),
  sir_title VARCHAR2(100),
  first_name VARCHAR2(100),
  last_name VARCHAR2(100),
  bio NCLOB,
  bio_format_type CHAR(1) DEFAULT 'S' NOT NULL,
  image_file VARCHAR2(1000),
  folder_ind CHAR(1) DEFAULT 'N' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL
);
CREATE INDEX IF NOT EXISTS staff_information_ie1 ON staff_information(crsmain_pk1);

-- Announcements of courses.
CREATE SEQUENCE IF NOT EXISTS announcements_seq START WITH 100;
CREATE TABLE IF NOT EXISTS announcements (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  subject VARCHAR2(333),
  announcement NCLOB,
  format_type CHAR(1) DEFAULT 'S' NOT NULL
);
CREATE INDEX IF NOT EXISTS announcements_ie1 ON announcements(crsmain_pk1);

-- Discussion boards (conferences), their forums and messages (msgmain_pk1 = the message replied to).
CREATE SEQUENCE IF NOT EXISTS conference_main_seq START WITH 100;
CREATE TABLE IF NOT EXISTS conference_main (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  name VARCHAR2(333)
);
CREATE SEQUENCE IF NOT EXISTS forum_main_seq START WITH 100;
CREATE TABLE IF NOT EXISTS forum_main (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  confmain_pk1 NUMBER(38) NOT NULL,
  name VARCHAR2(333),
  description NCLOB,
  text_format_type CHAR(1) DEFAULT 'S' NOT NULL,
  available_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  enabled_ind CHAR(1) DEFAULT 'Y' NOT NULL,
  start_date TIMESTAMP,
  end_date TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS msg_main_seq START WITH 100;
CREATE TABLE IF NOT EXISTS msg_main (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  forummain_pk1 NUMBER(38) NOT NULL,
  msgmain_pk1 NUMBER(38),
  subject VARCHAR2(333),
  msg_text NCLOB,
  text_format_type CHAR(1) DEFAULT 'S' NOT NULL,
  attachment_file VARCHAR2(1000)
);
CREATE INDEX IF NOT EXISTS msg_main_ie1 ON msg_main(forummain_pk1);

-- Grade book columns and the files of attempts (file_type ATTEMPT or FEEDBACK).
CREATE SEQUENCE IF NOT EXISTS gradebook_main_seq START WITH 100;
CREATE TABLE IF NOT EXISTS gradebook_main (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  title VARCHAR2(333)
);
CREATE SEQUENCE IF NOT EXISTS attempt_files_seq START WITH 100;
CREATE TABLE IF NOT EXISTS attempt_files (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  gradebook_main_pk1 NUMBER(38) NOT NULL,
  attempt_pk1 NUMBER(38) NOT NULL,
  file_name VARCHAR2(1000),
  file_type VARCHAR2(20) DEFAULT 'ATTEMPT' NOT NULL
);

-- Registered applications (tools). enabled_mask: 1 system, 2 courses, 4 organizations.
CREATE SEQUENCE IF NOT EXISTS application_seq START WITH 100;
CREATE TABLE IF NOT EXISTS application (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  application VARCHAR2(100) NOT NULL,
  label VARCHAR2(333),
  name VARCHAR2(333),
  enabled_mask NUMBER(10) DEFAULT 7 NOT NULL,
  ssl_ind CHAR(1) DEFAULT 'N' NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS application_ak1 ON application(application);
-- The server's own course tools.
MERGE INTO application (pk1, application, label, name) KEY(pk1) VALUES (1, 'announcements', 'Announcements', 'Announcements');
MERGE INTO application (pk1, application, label, name) KEY(pk1) VALUES (2, 'blogs', 'Blogs', 'Blogs');
MERGE INTO application (pk1, application, label, name) KEY(pk1) VALUES (3, 'content', 'Content Areas', 'Content Areas');
MERGE INTO application (pk1, application, label, name) KEY(pk1) VALUES (4, 'discussion_board', 'Discussion Board', 'Discussion Board');
MERGE INTO application (pk1, application, label, name) KEY(pk1) VALUES (5, 'staff_information', 'Staff Information', 'Staff Information');

-- Navigation items (links of tools, by family) and portal tabs.
CREATE SEQUENCE IF NOT EXISTS navigation_item_seq START WITH 100;
CREATE TABLE IF NOT EXISTS navigation_item (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  internal_handle VARCHAR2(255) NOT NULL,
  label VARCHAR2(333),
  description VARCHAR2(1000),
  family VARCHAR2(255),
  application VARCHAR2(100),
  href VARCHAR2(1000)
);
CREATE UNIQUE INDEX IF NOT EXISTS navigation_item_ak1 ON navigation_item(internal_handle);
CREATE SEQUENCE IF NOT EXISTS tab_seq START WITH 100;
CREATE TABLE IF NOT EXISTS tab (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  internal_handle VARCHAR2(255) NOT NULL,
  label VARCHAR2(333)
);
CREATE UNIQUE INDEX IF NOT EXISTS tab_ak1 ON tab(internal_handle);

-- Portal module types and modules.
CREATE SEQUENCE IF NOT EXISTS module_type_seq START WITH 100;
CREATE TABLE IF NOT EXISTS module_type (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  ext_ref VARCHAR2(255) NOT NULL,
  title VARCHAR2(333)
);
CREATE SEQUENCE IF NOT EXISTS module_seq START WITH 100;
CREATE TABLE IF NOT EXISTS module (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  ext_ref VARCHAR2(255) NOT NULL,
  title VARCHAR2(333),
  description VARCHAR2(1000)
);

-- Key/value registries of the system, of courses and of users.
CREATE SEQUENCE IF NOT EXISTS system_registry_seq START WITH 100;
CREATE TABLE IF NOT EXISTS system_registry (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  registry_key VARCHAR2(255) NOT NULL,
  registry_value VARCHAR2(4000)
);
CREATE UNIQUE INDEX IF NOT EXISTS system_registry_ak1 ON system_registry(registry_key);
CREATE SEQUENCE IF NOT EXISTS course_registry_seq START WITH 100;
CREATE TABLE IF NOT EXISTS course_registry (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38) NOT NULL,
  registry_key VARCHAR2(255) NOT NULL,
  registry_value VARCHAR2(4000)
);
CREATE UNIQUE INDEX IF NOT EXISTS course_registry_ak1 ON course_registry(crsmain_pk1, registry_key);
CREATE SEQUENCE IF NOT EXISTS user_registry_seq START WITH 100;
CREATE TABLE IF NOT EXISTS user_registry (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  users_pk1 NUMBER(38) NOT NULL,
  registry_key VARCHAR2(255) NOT NULL,
  registry_value VARCHAR2(4000)
);
CREATE UNIQUE INDEX IF NOT EXISTS user_registry_ak1 ON user_registry(users_pk1, registry_key);
