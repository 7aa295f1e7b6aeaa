-- All metadata values stored for an item (:id, its content area as in load.userPref), with the label of their
-- metadata form field when they have one, else the name stored with the value (values saved as they were, not kept
-- in step with a field). Map 0: MetadataPickerAttributeValues (alias v). Read by the row handler: label.
SELECT /*map 0 v*/, COALESCE(f.label, v.mdata_attr_nm) label
  FROM mdata_cnt_area_ass ass
  JOIN mdata_pkr_usr_pref p ON p.mdata_cnt_area_ass_pk1 = ass.pk1
  JOIN mdata_pkr_attr_val v ON v.mdata_pkr_usr_pref_pk1 = p.pk1
  LEFT OUTER JOIN form_field f ON f.pk1 = v.field_pk1
 WHERE (1 = 0 /*if contentArea*/ OR ass.files_pk1 = :id /*end*//*if discussionBoardArea*/ OR ass.msg_attachment_pk1 = :id /*end*//*if portfolioArea*/ OR ass.pflio_item_pk1 = :id /*end*/)
 ORDER BY v.pk1
