-- All workflow task comments.
-- Map 0: WorkflowComment (alias c). Read by the row handler: the author's name (first_name, middle_name, last_name,
-- other_name, title, suffix).
SELECT /*map 0 c*/,
       u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow_comment c LEFT OUTER JOIN users u ON u.pk1 = c.users_pk1
 ORDER BY c.wkflow_task_pk1, c.date_posted, c.pk1
