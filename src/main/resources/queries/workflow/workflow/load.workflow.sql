-- A workflow by id (:id).
-- Map 0: Workflow (alias w). Read by the row handler: stage_count, current_stage (number of the active stage, 0 before
-- the start), current_stage_end_date (last task due date of the active stage) and the owner's name
-- (first_name, middle_name, last_name, other_name, title, suffix).
SELECT /*map 0 w*/,
       (SELECT COUNT(*) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1) stage_count,
       COALESCE((SELECT MAX(s.stage_num) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1 AND s.is_active = 'Y'), 0) current_stage,
       (SELECT MAX(t.due_date) FROM wkflow_stage s, wkflow_task t
         WHERE s.wkflow_pk1 = w.pk1 AND s.is_active = 'Y' AND t.wkflow_stage_pk1 = s.pk1) current_stage_end_date,
       u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow w LEFT OUTER JOIN users u ON u.pk1 = w.owner_pk1
 WHERE w.pk1 = :id
