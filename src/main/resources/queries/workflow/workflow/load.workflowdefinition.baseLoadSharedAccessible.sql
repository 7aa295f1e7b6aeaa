-- The workflow definitions other users share with a user (:userId), filtered as in load.workflowdefinition.baseLoadAccessible.
-- Map 0: WorkflowDefinition (alias w). Read by the row handler: stage_count and the owner's name
-- (first_name, middle_name, last_name, other_name, title, suffix).
SELECT /*map 0 w*/,
       (SELECT COUNT(*) FROM wkflow_stage s WHERE s.wkflow_pk1 = w.pk1) stage_count,
       u.firstname first_name, u.middlename middle_name, u.lastname last_name, u.othername other_name, u.title title, u.suffix suffix
  FROM wkflow w LEFT OUTER JOIN users u ON u.pk1 = w.owner_pk1
 WHERE w.is_definition = 'Y'
   AND (w.owner_pk1 IS NULL OR w.owner_pk1 <> :userId)
   AND (w.sharing_kind = 'AL'
        OR (w.sharing_kind = 'RL' AND EXISTS (SELECT 1 FROM wkflow_sharing_role sr, users su
                                               WHERE sr.wkflow_pk1 = w.pk1 AND su.pk1 = :userId
                                                 AND (sr.institution_roles_pk1 = su.institution_roles_pk1
                                                      OR sr.institution_roles_pk1 IN (SELECT ur.institution_roles_pk1 FROM user_roles ur
                                                                                       WHERE ur.users_pk1 = :userId)))))
/*if workflowName*/
   AND /*if contains*/ LOWER(w.title) LIKE LOWER(:searchStr) /*end*//*if notContains*/ LOWER(w.title) NOT LIKE LOWER(:searchStr) /*end*//*if startsWith*/ LOWER(w.title) LIKE LOWER(:searchStr) /*end*//*if equals*/ LOWER(w.title) = LOWER(:searchStr) /*end*//*if notEquals*/ LOWER(w.title) <> LOWER(:searchStr) /*end*/
/*end*//*if workflowDescription*/
   AND /*if contains*/ LOWER(w.description) LIKE LOWER(:searchStr) /*end*//*if notContains*/ (w.description IS NULL OR LOWER(w.description) NOT LIKE LOWER(:searchStr)) /*end*//*if startsWith*/ LOWER(w.description) LIKE LOWER(:searchStr) /*end*//*if equals*/ LOWER(w.description) = LOWER(:searchStr) /*end*//*if notEquals*/ (w.description IS NULL OR LOWER(w.description) <> LOWER(:searchStr)) /*end*/
/*end*//*if ownerName*/
   AND /*if contains*/ LOWER(u.user_id) LIKE LOWER(:searchStr) /*end*//*if notContains*/ LOWER(u.user_id) NOT LIKE LOWER(:searchStr) /*end*//*if startsWith*/ LOWER(u.user_id) LIKE LOWER(:searchStr) /*end*//*if equals*/ LOWER(u.user_id) = LOWER(:searchStr) /*end*//*if notEquals*/ LOWER(u.user_id) <> LOWER(:searchStr) /*end*/
/*end*/
 ORDER BY LOWER(w.title), w.pk1
