-- The metadata picker preference of an item (:id): a course content file (variable contentArea), a discussion
-- message attachment (discussionBoardArea) or a portfolio item (portfolioArea). Map 0: MetadataPickerUserPreference.
SELECT /*map 0 p*/
  FROM mdata_cnt_area_ass ass
  JOIN mdata_pkr_usr_pref p ON p.mdata_cnt_area_ass_pk1 = ass.pk1
 WHERE (1 = 0 /*if contentArea*/ OR ass.files_pk1 = :id /*end*//*if discussionBoardArea*/ OR ass.msg_attachment_pk1 = :id /*end*//*if portfolioArea*/ OR ass.pflio_item_pk1 = :id /*end*/)
 ORDER BY p.pk1
