/*
 * Names the properties of AdministratorSearchView as string constants that match its getters and
 * setters, such as owner, ownerRole, locationId and documentType, for code that refers to those
 * properties by name.
 */
package blackboard.cms.search;

public interface AdministratorSearchViewDef
{
  public static final String CREATOR = "creator";	
  public static final String OWNER =  "owner";	
  public static final String UPDATER =  "updater";	
  public static final String SIZE =  "size";	
  public static final String OWNER_ROLE =  "ownerRole";	
  public static final String MODIFIED =  "modified";
  public static final String LOCATION =  "location";
  public static final String LOCATION_ID =  "locationId";
  public static final String TYPE =  "type";	
  public static final String DOCUMENT_TYPE =  "documentType";	
}
