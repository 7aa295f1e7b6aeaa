-- A workflow definition by id (:id).
-- Map 0: WorkflowDefinition (alias w). Read by the row handler: stage_count and the owner's name
-- (first_name, middle_name, last_name, other_name, title, suffix).
SELECT /*map 0 w*/,
       (SELECT COUNT(*) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1) stage_count,
       u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow w LEFT OUTER JOIN users u ON u.pk1 = w.owner_pk1
 WHERE w.pk1 = :id
