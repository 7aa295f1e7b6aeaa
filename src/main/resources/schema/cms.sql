-- Tables of the content system (H2 in Oracle mode). Every statement may run again on an existing database.
-- A table whose rows carry an Id has the key pk1, filled from the sequence <table>_seq. The rows that hang off a
-- row (a portfolio's items, a workflow's stages, ...) go with it: the managers delete only the parent row.

-- Portfolios of the content system (blackboard.cms.portfolio)
CREATE TABLE IF NOT EXISTS pflio (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  owner_users_pk1 NUMBER(38),
  buttonstyles_pk1 NUMBER(38),
  title NVARCHAR2(333),
  description NVARCHAR2(4000),
  lrning_obj NVARCHAR2(4000),
  available_ind CHAR(1) DEFAULT 'N',
  comments_shared_ind CHAR(1) DEFAULT 'N',
  acc_accounts_ind CHAR(1) DEFAULT 'N',
  text_nav_ind CHAR(1) DEFAULT 'N',
  text_color VARCHAR2(20),
  bg_color VARCHAR2(20),
  dtmodified TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS pflio_seq;
CREATE INDEX IF NOT EXISTS pflio_owner_ie ON pflio (owner_users_pk1);

CREATE TABLE IF NOT EXISTS pflio_item (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  available_ind CHAR(1) DEFAULT 'N',
  href VARCHAR2(1000),
  html_data NCLOB,
  position NUMBER(10),
  title NVARCHAR2(333),
  item_type VARCHAR2(50),
  file_entry_path NVARCHAR2(2000),
  file_entry_id VARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS pflio_item_seq;
CREATE INDEX IF NOT EXISTS pflio_item_pflio_ie ON pflio_item (pflio_pk1);

CREATE TABLE IF NOT EXISTS pflio_comment (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  users_pk1 NUMBER(38),
  comment_text NVARCHAR2(4000),
  text_format_type CHAR(1) DEFAULT 'H',
  date_posted TIMESTAMP,
  posted_by NVARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS pflio_comment_seq;
CREATE INDEX IF NOT EXISTS pflio_comment_pflio_ie ON pflio_comment (pflio_pk1);

CREATE TABLE IF NOT EXISTS pflio_acc_course (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  crsmain_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS pflio_acc_course_seq;
CREATE INDEX IF NOT EXISTS pflio_acc_course_pflio_ie ON pflio_acc_course (pflio_pk1);

CREATE TABLE IF NOT EXISTS pflio_acc_user (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  users_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS pflio_acc_user_seq;
CREATE INDEX IF NOT EXISTS pflio_acc_user_pflio_ie ON pflio_acc_user (pflio_pk1);

CREATE TABLE IF NOT EXISTS pflio_acc_portal_role (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  portal_role_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS pflio_acc_portal_role_seq;
CREATE INDEX IF NOT EXISTS pflio_acc_portal_role_pflio_ie ON pflio_acc_portal_role (pflio_pk1);

CREATE TABLE IF NOT EXISTS pflio_page_tmplt (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  title NVARCHAR2(333),
  html_data NCLOB,
  available_ind CHAR(1) DEFAULT 'N'
);
CREATE SEQUENCE IF NOT EXISTS pflio_page_tmplt_seq;

CREATE TABLE IF NOT EXISTS pflio_pass (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  title NVARCHAR2(333),
  password_ind CHAR(1) DEFAULT 'N',
  password NVARCHAR2(255),
  email_addresses VARCHAR2(4000),
  expire_date TIMESTAMP,
  sent_date TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS pflio_pass_seq;
CREATE INDEX IF NOT EXISTS pflio_pass_pflio_ie ON pflio_pass (pflio_pk1);

-- Moves a portfolio item to a position (1 = first) among the items of its portfolio and numbers the items
-- 1..n again. Java source compiled by H2 when the database is opened (needs a JDK). The DDL runner ends a
-- statement at a line ending with a semicolon, so every statement line of the source ends with a comment.
CREATE ALIAS IF NOT EXISTS pflio_item_rp AS $$
void reposition(java.sql.Connection con, long itemPk1, int newPosition) throws java.sql.SQLException
{
  java.util.List<Long> items = new java.util.ArrayList<Long>(); // the other items of the portfolio, in order
  java.sql.PreparedStatement select = con.prepareStatement("SELECT i.pk1 FROM pflio_item i, pflio_item m"
      + " WHERE m.pk1 = ? AND i.pflio_pk1 = m.pflio_pk1 AND i.pk1 <> m.pk1 ORDER BY i.position, i.pk1"); // siblings
  select.setLong(1, itemPk1); // the moved item
  java.sql.ResultSet rs = select.executeQuery(); // siblings by position
  while (rs.next())
  {
    items.add(rs.getLong(1)); // keep the order
  }
  select.close(); // closes the result set too
  items.add(Math.max(0, Math.min(newPosition - 1, items.size())), itemPk1); // insert at the new position
  java.sql.PreparedStatement update = con.prepareStatement("UPDATE pflio_item SET position = ? WHERE pk1 = ?"); // renumber
  for (int i = 0; i < items.size(); i++)
  {
    update.setInt(1, i + 1); // positions start at 1
    update.setLong(2, items.get(i)); // the item
    update.executeUpdate(); // one row
  }
  update.close(); // done
}
$$;

-- Platform portfolios (blackboard.platform.portfolio): read by the portfolio manager and by the portfolio search,
-- which lists them with the content system's portfolios.
CREATE TABLE IF NOT EXISTS prtfl (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  users_pk1 NUMBER(38),
  title NVARCHAR2(333),
  description NVARCHAR2(4000),
  basic_ind CHAR(1) DEFAULT 'Y',
  available_ind CHAR(1) DEFAULT 'N',
  acc_accounts_ind CHAR(1) DEFAULT 'N'
);
CREATE SEQUENCE IF NOT EXISTS prtfl_seq;
CREATE INDEX IF NOT EXISTS prtfl_users_ie ON prtfl (users_pk1);

CREATE TABLE IF NOT EXISTS prtfl_user (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  prtfl_pk1 NUMBER(38) NOT NULL,
  users_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS prtfl_user_seq;
CREATE INDEX IF NOT EXISTS prtfl_user_prtfl_ie ON prtfl_user (prtfl_pk1);

CREATE TABLE IF NOT EXISTS prtfl_portal_role (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  prtfl_pk1 NUMBER(38) NOT NULL,
  portal_role_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS prtfl_portal_role_seq;
CREATE INDEX IF NOT EXISTS prtfl_portal_role_prtfl_ie ON prtfl_portal_role (prtfl_pk1);

CREATE TABLE IF NOT EXISTS prtfl_course (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  prtfl_pk1 NUMBER(38) NOT NULL,
  crsmain_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS prtfl_course_seq;
CREATE INDEX IF NOT EXISTS prtfl_course_prtfl_ie ON prtfl_course (prtfl_pk1);

-- Content-system portfolios filed in platform portfolio folders
CREATE TABLE IF NOT EXISTS pflio_folder_association (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  pflio_pk1 NUMBER(38) NOT NULL REFERENCES pflio (pk1) ON DELETE CASCADE,
  prtfl_folder_pk1 NUMBER(38) NOT NULL,
  dtcreated TIMESTAMP
);
CREATE SEQUENCE IF NOT EXISTS pflio_folder_association_seq;
CREATE INDEX IF NOT EXISTS pflio_folder_assoc_folder_ie ON pflio_folder_association (prtfl_folder_pk1);

-- Custom metadata templates, saved searches, bookmarks
CREATE TABLE IF NOT EXISTS cms_md_template (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  label NVARCHAR2(255),
  md_key NVARCHAR2(255),
  position NUMBER(10)
);
CREATE SEQUENCE IF NOT EXISTS cms_md_template_seq;

CREATE TABLE IF NOT EXISTS cms_saved_search (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  users_pk1 NUMBER(38),
  title NVARCHAR2(333),
  search_type VARCHAR2(50),
  search_data NCLOB
);
CREATE SEQUENCE IF NOT EXISTS cms_saved_search_seq;
CREATE INDEX IF NOT EXISTS cms_saved_search_users_ie ON cms_saved_search (users_pk1);

CREATE TABLE IF NOT EXISTS cms_bookmarks (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  parent_pk1 NUMBER(38),
  users_pk1 NUMBER(38),
  title NVARCHAR2(333),
  folder_ind CHAR(1) DEFAULT 'N',
  file_entry_path NVARCHAR2(2000),
  file_entry_id VARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS cms_bookmarks_seq;
CREATE INDEX IF NOT EXISTS cms_bookmarks_users_ie ON cms_bookmarks (users_pk1);

-- Learning objects catalog
CREATE TABLE IF NOT EXISTS lo_category (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  parent_pk1 NUMBER(38) REFERENCES lo_category (pk1) ON DELETE CASCADE,
  title NVARCHAR2(333)
);
CREATE SEQUENCE IF NOT EXISTS lo_category_seq;

CREATE TABLE IF NOT EXISTS lo_item (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  lo_category_pk1 NUMBER(38) REFERENCES lo_category (pk1) ON DELETE CASCADE,
  approver_pk1 NUMBER(38),
  submitter_pk1 NUMBER(38),
  title NVARCHAR2(333),
  description NVARCHAR2(4000),
  file_entry_path NVARCHAR2(2000),
  keywords NVARCHAR2(1000),
  lrning_obj NVARCHAR2(4000),
  authors NVARCHAR2(1000),
  available_ext_ind CHAR(1) DEFAULT 'N',
  available_int_ind CHAR(1) DEFAULT 'N',
  submitted_date TIMESTAMP,
  approved_date TIMESTAMP,
  status VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS lo_item_seq;
CREATE INDEX IF NOT EXISTS lo_item_category_ie ON lo_item (lo_category_pk1);

-- Links from course objects to content-system resources
CREATE TABLE IF NOT EXISTS cms_resource_link (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  crsmain_pk1 NUMBER(38),
  parent_pk1 NUMBER(38),
  parent_data_type VARCHAR2(100),
  resource_id VARCHAR2(255),
  storage_type VARCHAR2(50),
  version NUMBER(10)
);
CREATE SEQUENCE IF NOT EXISTS cms_resource_link_seq;
CREATE INDEX IF NOT EXISTS cms_resource_link_resource_ie ON cms_resource_link (resource_id);
CREATE INDEX IF NOT EXISTS cms_resource_link_course_ie ON cms_resource_link (crsmain_pk1);
CREATE INDEX IF NOT EXISTS cms_resource_link_parent_ie ON cms_resource_link (parent_pk1, parent_data_type);

-- Statistics of the content system (blackboard.cms.statistics)
CREATE TABLE IF NOT EXISTS cms_file_access (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  timestamp TIMESTAMP,
  bridelin_id VARCHAR2(255),
  location NVARCHAR2(2000),
  users_pk1 NUMBER(38),
  pass_id VARCHAR2(255),
  pass_principal_id VARCHAR2(255)
);
CREATE SEQUENCE IF NOT EXISTS cms_file_access_seq;

CREATE TABLE IF NOT EXISTS cms_file_operations (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  timestamp TIMESTAMP,
  bridelin_id VARCHAR2(255),
  location NVARCHAR2(2000),
  users_pk1 NUMBER(38),
  pass_id VARCHAR2(255),
  pass_principal_id VARCHAR2(255),
  new_location NVARCHAR2(2000),
  new_bridelin_id VARCHAR2(255),
  operation_type VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS cms_file_operations_seq;

CREATE TABLE IF NOT EXISTS cms_metadata_changes (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  timestamp TIMESTAMP,
  bridelin_id VARCHAR2(255),
  location NVARCHAR2(2000),
  users_pk1 NUMBER(38),
  pass_id VARCHAR2(255),
  pass_principal_id VARCHAR2(255),
  name NVARCHAR2(255),
  "VALUE" NVARCHAR2(4000)
);
CREATE SEQUENCE IF NOT EXISTS cms_metadata_changes_seq;

CREATE TABLE IF NOT EXISTS cms_perms_mods (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  timestamp TIMESTAMP,
  bridelin_id VARCHAR2(255),
  location NVARCHAR2(2000),
  users_pk1 NUMBER(38),
  principal_id VARCHAR2(255),
  old_readable_ind CHAR(1),
  old_writeable_ind CHAR(1),
  old_deleteable_ind CHAR(1),
  old_permissionable_ind CHAR(1),
  new_readable_ind CHAR(1),
  new_writeable_ind CHAR(1),
  new_deleteable_ind CHAR(1),
  new_permissionable_ind CHAR(1)
);
CREATE SEQUENCE IF NOT EXISTS cms_perms_mods_seq;

CREATE TABLE IF NOT EXISTS cms_comments (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  timestamp TIMESTAMP,
  bridelin_id VARCHAR2(255),
  location NVARCHAR2(2000),
  users_pk1 NUMBER(38),
  text NVARCHAR2(4000),
  operation_type VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS cms_comments_seq;

-- Metadata picker (blackboard.cms.metadatapicker)
CREATE TABLE IF NOT EXISTS mdata_cnt_area_ass (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  files_pk1 NUMBER(38),
  pflio_item_pk1 NUMBER(38) REFERENCES pflio_item (pk1) ON DELETE CASCADE,
  msg_attachment_pk1 NUMBER(38)
);
CREATE SEQUENCE IF NOT EXISTS mdata_cnt_area_ass_seq;

CREATE TABLE IF NOT EXISTS mdata_pkr_usr_pref (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  mdata_cnt_area_ass_pk1 NUMBER(38) NOT NULL REFERENCES mdata_cnt_area_ass (pk1) ON DELETE CASCADE,
  mdata_format VARCHAR2(50),
  in_synch CHAR(1) DEFAULT 'N'
);
CREATE SEQUENCE IF NOT EXISTS mdata_pkr_usr_pref_seq;
CREATE INDEX IF NOT EXISTS mdata_pkr_usr_pref_ass_ie ON mdata_pkr_usr_pref (mdata_cnt_area_ass_pk1);

CREATE TABLE IF NOT EXISTS mdata_pkr_attr_val (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  mdata_pkr_usr_pref_pk1 NUMBER(38) NOT NULL REFERENCES mdata_pkr_usr_pref (pk1) ON DELETE CASCADE,
  field_pk1 NUMBER(38),
  mdata_attr_nm NVARCHAR2(255),
  mdata_attr_val NVARCHAR2(4000)
);
CREATE SEQUENCE IF NOT EXISTS mdata_pkr_attr_val_seq;
CREATE INDEX IF NOT EXISTS mdata_pkr_attr_val_pref_ie ON mdata_pkr_attr_val (mdata_pkr_usr_pref_pk1);

-- Workflow engine (blackboard.cms.workflowengine). Workflow definitions and the workflows started from them
-- share the table wkflow (is_definition). Status codes: workflow IN/ST/CP/SP, stage NS/IP/FL/CP,
-- task and assignment NO/IP/SU/FL.
CREATE TABLE IF NOT EXISTS wkflow (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  title NVARCHAR2(333),
  description NCLOB,
  text_format_type CHAR(1),
  allow_subscription CHAR(1) DEFAULT 'N',
  owner_pk1 NUMBER(38),
  stage_end_email VARCHAR2(50),
  task_ready_email VARCHAR2(50),
  end_email VARCHAR2(50),
  stop_email VARCHAR2(50),
  email_updates CHAR(1) DEFAULT 'N',
  sharing_kind VARCHAR2(20),
  success_task_lbl NVARCHAR2(255),
  failure_task_lbl NVARCHAR2(255),
  inprogress_task_lbl NVARCHAR2(255),
  is_definition CHAR(1) DEFAULT 'N',
  start_date TIMESTAMP,
  end_date TIMESTAMP,
  status VARCHAR2(20),
  comments NVARCHAR2(4000)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_seq;
CREATE INDEX IF NOT EXISTS wkflow_owner_ie ON wkflow (owner_pk1);

CREATE TABLE IF NOT EXISTS wkflow_stage (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_pk1 NUMBER(38) NOT NULL REFERENCES wkflow (pk1) ON DELETE CASCADE,
  title NVARCHAR2(333),
  description NCLOB,
  text_format_type CHAR(1),
  is_active CHAR(1) DEFAULT 'N',
  stage_num NUMBER(10),
  failure_stage_num NUMBER(10),
  start_date TIMESTAMP,
  completion_date TIMESTAMP,
  status VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_stage_seq;
CREATE INDEX IF NOT EXISTS wkflow_stage_wkflow_ie ON wkflow_stage (wkflow_pk1);

CREATE TABLE IF NOT EXISTS wkflow_task (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_stage_pk1 NUMBER(38) NOT NULL REFERENCES wkflow_stage (pk1) ON DELETE CASCADE,
  type VARCHAR2(20),
  title NVARCHAR2(333),
  description NCLOB,
  text_format_type CHAR(1),
  due_date TIMESTAMP,
  status VARCHAR2(20),
  approval_kind VARCHAR2(20),
  optional CHAR(1) DEFAULT 'N'
);
CREATE SEQUENCE IF NOT EXISTS wkflow_task_seq;
CREATE INDEX IF NOT EXISTS wkflow_task_stage_ie ON wkflow_task (wkflow_stage_pk1);

CREATE TABLE IF NOT EXISTS wkflow_assgnmnt (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_task_pk1 NUMBER(38) NOT NULL REFERENCES wkflow_task (pk1) ON DELETE CASCADE,
  users_pk1 NUMBER(38) NOT NULL,
  status VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_assgnmnt_seq;
CREATE INDEX IF NOT EXISTS wkflow_assgnmnt_task_ie ON wkflow_assgnmnt (wkflow_task_pk1);
CREATE INDEX IF NOT EXISTS wkflow_assgnmnt_users_ie ON wkflow_assgnmnt (users_pk1);

CREATE TABLE IF NOT EXISTS wkflow_comment (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_task_pk1 NUMBER(38) NOT NULL REFERENCES wkflow_task (pk1) ON DELETE CASCADE,
  users_pk1 NUMBER(38),
  subject NVARCHAR2(333),
  text NCLOB,
  text_format_type CHAR(1),
  date_posted TIMESTAMP,
  status VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_comment_seq;
CREATE INDEX IF NOT EXISTS wkflow_comment_task_ie ON wkflow_comment (wkflow_task_pk1);

CREATE TABLE IF NOT EXISTS wkflow_file (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_pk1 NUMBER(38) REFERENCES wkflow (pk1) ON DELETE CASCADE,
  wkflow_stage_pk1 NUMBER(38) REFERENCES wkflow_stage (pk1) ON DELETE CASCADE,
  wkflow_task_pk1 NUMBER(38) REFERENCES wkflow_task (pk1) ON DELETE CASCADE,
  file_entry_path NVARCHAR2(2000),
  file_entry_id VARCHAR2(255),
  allow_read CHAR(1) DEFAULT 'N',
  allow_write CHAR(1) DEFAULT 'N',
  allow_remove CHAR(1) DEFAULT 'N',
  allow_manage CHAR(1) DEFAULT 'N'
);
CREATE SEQUENCE IF NOT EXISTS wkflow_file_seq;
CREATE INDEX IF NOT EXISTS wkflow_file_wkflow_ie ON wkflow_file (wkflow_pk1);
CREATE INDEX IF NOT EXISTS wkflow_file_task_ie ON wkflow_file (wkflow_task_pk1);

CREATE TABLE IF NOT EXISTS wkflow_sharing_role (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_pk1 NUMBER(38) NOT NULL REFERENCES wkflow (pk1) ON DELETE CASCADE,
  institution_roles_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS wkflow_sharing_role_seq;
CREATE INDEX IF NOT EXISTS wkflow_sharing_role_wkflow_ie ON wkflow_sharing_role (wkflow_pk1);

CREATE TABLE IF NOT EXISTS wkflow_subscription (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_pk1 NUMBER(38) NOT NULL REFERENCES wkflow (pk1) ON DELETE CASCADE,
  users_pk1 NUMBER(38) NOT NULL,
  notification_kind VARCHAR2(20)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_subscription_seq;
CREATE INDEX IF NOT EXISTS wkflow_subscription_wkflow_ie ON wkflow_subscription (wkflow_pk1);

CREATE TABLE IF NOT EXISTS wkflow_task_course (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_task_pk1 NUMBER(38) NOT NULL REFERENCES wkflow_task (pk1) ON DELETE CASCADE,
  course_main_pk1 NUMBER(38) NOT NULL
);
CREATE SEQUENCE IF NOT EXISTS wkflow_task_course_seq;
CREATE INDEX IF NOT EXISTS wkflow_task_course_task_ie ON wkflow_task_course (wkflow_task_pk1);

CREATE TABLE IF NOT EXISTS wkflow_task_crs_role (
  pk1 NUMBER(38) NOT NULL PRIMARY KEY,
  wkflow_task_pk1 NUMBER(38) NOT NULL REFERENCES wkflow_task (pk1) ON DELETE CASCADE,
  course_role VARCHAR2(50)
);
CREATE SEQUENCE IF NOT EXISTS wkflow_task_crs_role_seq;
CREATE INDEX IF NOT EXISTS wkflow_task_crs_role_task_ie ON wkflow_task_crs_role (wkflow_task_pk1);

-- The workflow tasks assigned to each user in the workflows that have been started
-- (blackboard.cms.workflowengine.UserTaskInfo)
CREATE OR REPLACE VIEW wkflow_todo_list_vw AS
SELECT w.pk1 workflow_id,
       w.title workflow_title,
       w.status workflow_status,
       w.failure_task_lbl failure_lbl,
       w.success_task_lbl success_lbl,
       w.inprogress_task_lbl inprogress_lbl,
       s.stage_num stage_number,
       t.pk1 task_id,
       t.title task_title,
       t.due_date task_deadline,
       t.status task_status,
       t.optional is_task_optional,
       (SELECT MAX(cs.stage_num) FROM wkflow_stage cs WHERE cs.wkflow_pk1 = w.pk1 AND cs.is_active = 'Y') current_stage,
       (SELECT COUNT(*) FROM wkflow_stage sc WHERE sc.wkflow_pk1 = w.pk1) stage_count,
       a.users_pk1 assigned_user_id,
       a.pk1 assignment_id
  FROM wkflow w
  JOIN wkflow_stage s ON s.wkflow_pk1 = w.pk1
  JOIN wkflow_task t ON t.wkflow_stage_pk1 = s.pk1
  JOIN wkflow_assgnmnt a ON a.wkflow_task_pk1 = t.pk1
 WHERE w.is_definition = 'N' AND w.status <> 'IN' AND t.type = 'WT';

-- Registrations of the content system in the host's navigation tables (the rows its installation adds; key
-- values below 100, as the host's sequences start at 100). The labels are those of cs_database_values, which
-- LocaleUpdateTool applies again. A row is only added when missing, so that later changes (labels, enabled_mask)
-- stay. The content system is on while the application bbcms is enabled (enabled_mask 7: system, courses and
-- organizations).
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 50, 'bbcms', 'Content Collection', 'Content Collection', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 50);
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 51, 'bbcms_admin', 'Content Collection Administration', 'Content Collection Administration', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 51);
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 52, 'bbcms-portfolio', 'Portfolios', 'Portfolios', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 52);
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 53, 'bbcms-linkcheck', 'Link Checker', 'Link Checker', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 53);
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 54, 'bbcms-extractor', 'Course File Extractor', 'Course File Extractor', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 54);
INSERT INTO application (pk1, application, label, name, enabled_mask) SELECT 55, 'bbcms_lo_catalog', 'Learning Objects Catalog', 'Learning Objects Catalog', 7 FROM dual WHERE NOT EXISTS (SELECT 1 FROM application WHERE pk1 = 55);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 50, 'bbcms', 'Content Collection', 'Store, share and publish files in the content collection.', 'bbcms' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 50);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 51, 'bbcms_cp', 'Content Collection', 'The content collection folders of this course.', 'bbcms' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 51);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 52, 'bbcms_lo_catalog', 'Learning Objects Catalog', 'Browse and search the catalog of learning objects.', 'bbcms_lo_catalog' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 52);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 53, 'bbcms_admin_manage_content', 'Manage Content', 'Manage the folders and files of the content collection.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 53);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 54, 'bbcms_admin_manage_portfolios', 'Manage Portfolios', 'Manage the portfolios of the users.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 54);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 55, 'bbcms_admin_lo_catalog', 'Learning Objects Catalog', 'Manage the categories and items of the learning objects catalog.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 55);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 56, 'bbcms_admin_custom_metadata', 'Custom Metadata', 'Define the custom metadata of content collection items.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 56);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 57, 'bbcms_admin_ereserves', 'E-Reserves Settings', 'Manage the electronic reserves of the courses.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 57);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 58, 'bbcms_admin_virtual_harddrive', 'Virtual Hard Drive Settings', 'Settings of the users'' virtual hard drives.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 58);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 59, 'bbcms_admin_configure_webdav', 'Web Folder Settings', 'Settings for accessing the content collection as a web folder.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 59);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 60, 'bbcms_admin_display_options', 'Display Options', 'Options for showing the content collection.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 60);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 61, 'bbcms_admin_settings', 'Content Collection Settings', 'Settings of the content collection.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 61);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 62, 'bbcms_admin_technical_settings', 'Technical Settings', 'Technical settings of the content collection.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 62);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 63, 'bbcms_admin_system_info', 'System Information', 'Version and status of the content collection.', 'bbcms_admin' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 63);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 64, 'bbcms-course-portfolio', 'Portfolios', 'Portfolios shared with this course.', 'bbcms-portfolio' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 64);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 65, 'bbcms-course-portfolio-cp', 'Portfolios', 'Portfolios shared with this course.', 'bbcms-portfolio' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 65);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 66, 'bbcms-linkcheck-cp', 'Link Checker', 'Check the links from this course to content collection items.', 'bbcms-linkcheck' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 66);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 67, 'bbcms-extractor-cp', 'Course File Extractor', 'Copy the files of this course into the content collection.', 'bbcms-extractor' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 67);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 68, 'bbcms_admin_course_cs_extractor', 'Course File Extractor', 'Copy the files of courses into the content collection.', 'bbcms-extractor' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 68);
INSERT INTO navigation_item (pk1, internal_handle, label, description, application) SELECT 69, 'bbcms_admin_org_cs_extractor', 'Organization File Extractor', 'Copy the files of organizations into the content collection.', 'bbcms-extractor' FROM dual WHERE NOT EXISTS (SELECT 1 FROM navigation_item WHERE pk1 = 69);
INSERT INTO tab (pk1, internal_handle, label) SELECT 50, 'bbcms', 'Content Collection' FROM dual WHERE NOT EXISTS (SELECT 1 FROM tab WHERE pk1 = 50);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 50, 'cms/workflow', 'Workflow' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 50);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 51, 'cms/portfolio', 'Portfolios' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 51);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 52, 'cms/bookmarks', 'Bookmarks' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 52);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 53, 'cms/searchcontent', 'Search Content' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 53);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 54, 'cms/mycontent', 'My Content' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 54);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 55, 'cms/instcontent', 'Institution Content' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 55);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 56, 'cms/coursecontent', 'Course Content' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 56);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 57, 'cms/orgcontent', 'Organization Content' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 57);
INSERT INTO module_type (pk1, ext_ref, title) SELECT 58, 'cms/interfolio', 'Interfolio' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module_type WHERE pk1 = 58);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 50, 'cms/workflow', 'My Workflow Activities', 'The workflows you take part in.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 50);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 51, 'cms/portfolio', 'My Portfolios', 'Your portfolios.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 51);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 52, 'cms/bookmarks', 'Bookmarks', 'Your bookmarks of content collection items.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 52);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 53, 'cms/searchcontent', 'Search Content', 'Search the content collection.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 53);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 54, 'cms/mycontent', 'My Content', 'Your content collection folder.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 54);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 55, 'cms/instcontent', 'Institution Content', 'The content collection folders of the institution.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 55);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 56, 'cms/coursecontent', 'Course Content', 'The content collection folders of your courses.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 56);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 57, 'community/cms-orgcontent', 'Organization Content', 'The content collection folders of your organizations.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 57);
INSERT INTO module (pk1, ext_ref, title, description) SELECT 58, 'cms/interfolio', 'Interfolio', 'Your Interfolio dossier.' FROM dual WHERE NOT EXISTS (SELECT 1 FROM module WHERE pk1 = 58);
