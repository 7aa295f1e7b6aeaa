-- The users assigned a task in a workflow (:workflowId); the row handler reads pk1.
SELECT DISTINCT a.users_pk1 pk1
  FROM wkflow_stage s, wkflow_task t, wkflow_assgnmnt a
 WHERE s.wkflow_pk1 = :workflowId AND t.wkflow_stage_pk1 = s.pk1 AND a.wkflow_task_pk1 = t.pk1
