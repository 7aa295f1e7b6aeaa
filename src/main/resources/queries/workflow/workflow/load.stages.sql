-- The stages of a workflow (:wrkflw_id) in order. Map 0: WorkflowStage (alias s). Read by the row handler:
-- failure_stage_name (title of the stage the workflow returns to when this one fails).
SELECT /*map 0 s*/,
       (SELECT f.title FROM wkflow_stage f WHERE f.wkflow_pk1 = s.wkflow_pk1 AND f.stage_num = s.failure_stage_num) failure_stage_name
  FROM wkflow_stage s
 WHERE s.wkflow_pk1 = :wrkflw_id
 ORDER BY s.stage_num, s.pk1
