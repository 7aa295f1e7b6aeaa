-- The file permission tasks of a stage (:stage_id) with their assignments.
-- Maps: 0 WorkflowFileTask (alias t), 1 WorkflowAssignment (a); the course maps (2, 3) are not used by file tasks.
-- One row per assignment, rows of a task adjacent. Read by the result handler: user_name and the name of the
-- assigned user (first_name, middle_name, last_name, other_name, title, suffix).
SELECT /*map 0 t*/, /*map 1 a*/,
       u.user_id user_name, u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow_task t
  LEFT OUTER JOIN wkflow_assgnmnt a ON a.wkflow_task_pk1 = t.pk1
  LEFT OUTER JOIN users u ON u.pk1 = a.users_pk1
 WHERE t.wkflow_stage_pk1 = :stage_id AND t.type = 'FT'
 ORDER BY t.pk1, a.pk1
