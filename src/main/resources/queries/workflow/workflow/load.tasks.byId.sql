-- A workflow task by id (:id) with its assignments, courses and course roles.
-- Maps: 0 WorkflowTask (alias t), 1 WorkflowAssignment (a), 2 WorkflowTaskCourse (tc), 3 WorkflowTaskCourseRole (tr);
-- one row per combination, rows of a task adjacent. Read by the result handler: user_name and the name of the
-- assigned user (first_name, middle_name, last_name, other_name, title, suffix), course_batch_uid of the task's course.
SELECT /*map 0 t*/, /*map 1 a*/, /*map 2 tc*/, /*map 3 tr*/,
       u.user_id user_name, u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix,
       cm.batch_uid course_batch_uid
  FROM wkflow_task t
  LEFT OUTER JOIN wkflow_assgnmnt a ON a.wkflow_task_pk1 = t.pk1
  LEFT OUTER JOIN users u ON u.pk1 = a.users_pk1
  LEFT OUTER JOIN wkflow_task_course tc ON tc.wkflow_task_pk1 = t.pk1
  LEFT OUTER JOIN course_main cm ON cm.pk1 = tc.course_main_pk1
  LEFT OUTER JOIN wkflow_task_crs_role tr ON tr.wkflow_task_pk1 = t.pk1
 WHERE t.pk1 = :id
 ORDER BY t.pk1, a.pk1, tc.pk1, tr.pk1
