-- The active workflows a user (:id) owns.
-- Map 0: ActiveWorkflowsView (alias w). Read by the row handler: stage_count, current_stage (number of the active
-- stage, 0 before the start), current_stage_end_date (last task due date of the active stage), task_count (tasks of
-- the active stage), initial_stage (number of the first stage), notification_kind (the user's subscription) and the
-- owner's name (first_name, middle_name, last_name, other_name, title, suffix). Active: scheduled, running or
-- complete, not stopped.
SELECT /*map 0 w*/,
       (SELECT COUNT(*) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1) stage_count,
       COALESCE((SELECT MAX(s.stage_num) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1 AND s.is_active = 'Y'), 0) current_stage,
       (SELECT MAX(t.due_date) FROM wkflow_stage s, wkflow_task t
         WHERE s.wkflow_pk1 = w.pk1 AND s.is_active = 'Y' AND t.wkflow_stage_pk1 = s.pk1) current_stage_end_date,
       (SELECT COUNT(*) FROM wkflow_stage s, wkflow_task t
         WHERE s.wkflow_pk1 = w.pk1 AND s.is_active = 'Y' AND t.wkflow_stage_pk1 = s.pk1 AND t.type = 'WT') task_count,
       COALESCE((SELECT MIN(s.stage_num) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1), 0) initial_stage,
       (SELECT MAX(sub.notification_kind) FROM wkflow_subscription sub
         WHERE sub.wkflow_pk1 = w.pk1 AND sub.users_pk1 = :id) notification_kind,
       u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow w LEFT OUTER JOIN users u ON u.pk1 = w.owner_pk1
 WHERE w.is_definition = 'N' AND w.status <> 'SP' AND w.owner_pk1 = :id
 ORDER BY w.start_date DESC, LOWER(w.title), w.pk1
