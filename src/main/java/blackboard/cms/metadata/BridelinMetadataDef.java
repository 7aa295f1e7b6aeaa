/*
 * Supplies the string keys that name metadata values, in three groups: bare general names, IMS
 * keys prefixed with metadata_, and Dublin Core keys prefixed with dc_. Interface constants are
 * compile-time constants, so Java inlines them into the classes that use them; changing a value
 * requires recompiling those callers.
 */
package blackboard.cms.metadata;

import blackboard.platform.api.PublicAPI;

/**
 * Definitions for the metadata map constants.  The values are the actual metadata identifiers.
 * 
 *  
 */
@PublicAPI
public interface BridelinMetadataDef
{

  /* BridelinMetadata definitions go here */
  public static final String GENERAL_DESCRIPTION  = "description";
  /**
   * General keys have no prefix, so GENERAL_DESCRIPTION and DC_DESCRIPTION are distinct keys even
   * though both describe a description.
   */
  public static final String GENERAL_KEYWORDS     = "keywords";
  public static final String GENERAL_LRN_OBJ      = "learningobjectives";
  public static final String GENERAL_NAME         = "name";

  /* IMS metadata go here */
  public static final String IMS_AGE_RANGE        = "metadata_educational_typicalagerange";
  /**
   * Each IMS key is metadata_, then the category (general, educational or rights), then the
   * element. Catalog entry and catalog type differ only in their last segment after
   * metadata_general_catalogentry_.
   */
  public static final String IMS_CATALOG_ENTRY    = "metadata_general_catalogentry_entry";
  public static final String IMS_CATALOG_TYPE     = "metadata_general_catalogentry_catalog";
  public static final String IMS_DIFFICULTY       = "metadata_educational_difficulty";
  public static final String IMS_EDUC_CONTEXT     = "metadata_educational_context";
  public static final String IMS_FREE_RESOURCE    = "metadata_rights_cost"; // boolean, yes/no
  public static final String IMS_IDENTIFIER       = "metadata_general_identifier";
  public static final String IMS_LANGUAGE         = "metadata_general_language";
  public static final String IMS_RESOURCE_TYPE    = "metadata_educational_learningresourcetype";
  public static final String IMS_RESTRICTED_USE   = "metadata_rights_copyrightandotherrestrictions"; // yes/no

  /* Dublin Core Basic metadata */
  public static final String DC_CONTRIBUTOR = "dc_contributor";
  public static final String DC_COVERAGE    = "dc_coverage";
  public static final String DC_CREATOR     = "dc_creator";
  public static final String DC_DATE        = "dc_date";
  public static final String DC_DESCRIPTION = "dc_description";
  public static final String DC_FORMAT      = "dc_format";
  public static final String DC_IDENTIFIER  = "dc_identifier";
  public static final String DC_LANGUAGE    = "dc_language";
  public static final String DC_PUBLISHER   = "dc_publisher";
  public static final String DC_RELATION    = "dc_relation";
  public static final String DC_RIGHTS      = "dc_rights";
  public static final String DC_SOURCE      = "dc_source";
  public static final String DC_SUBJECT     = "dc_subject";
  public static final String DC_TITLE       = "dc_title";
  /**
   * This is the last of the fifteen dc_ keys. DC_IDENTIFIER and DC_LANGUAGE are different strings
   * from IMS_IDENTIFIER and IMS_LANGUAGE.
   */
  public static final String DC_TYPE        = "dc_type";

}
