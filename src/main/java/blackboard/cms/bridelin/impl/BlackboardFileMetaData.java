package blackboard.cms.bridelin.impl;

import blackboard.cms.metadata.MetadataManager;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.Property;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class that will take a Bridelin file system entry and provide the meta data unique to Blackboard attributes
 * for storing the data WebDav style in the bridelin file server as opposed to the database.
 */
public class BlackboardFileMetaData
{
    /**
     * The entry whose Blackboard attributes are read and written. The entry-name getters accept
     * null, but the property accessors pass it on as given.
     */
    private final FileSystemEntry _fse;

  /**
   * The namespace used for Blackboard attributes on a Bridelin file.
   */
    public static final String NAMESPACE = "blackboard.com";

  /**
   * The Bridelin default namespace used for standard attributes
   */
  public static final String BRIDELIN_NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";
  
  /**
   * Constant for Shared Comment Type
   */
  public static final String COMMENTS_SHARED = "s";
  
  /**
   * Constant for Private Comment Type
   */
  public static final String COMMENTS_PRIVATE = "p";
  
  /**
   * Constant for Shared by All Comment Type
   */
  public static final String COMMENTS_SHARED_ALL = "sa";
  
  /**
   * Constant for Private by All Comment Type
   */
  public static final String COMMENTS_PRIVATE_ALL = "pa";
    /**
     * Enumeration for the versioning options available at the data layer.
     */
    public enum VersioningOption {
        /**
         * These constant names are the stored property values, written with toString() and read
         * with valueOf(). Renaming one makes entries that already hold the old name throw on read.
         */
        noVersioning, allFilesInFolderOnly, allFilesInFolderAndSubfolders
    }

    /**
     * Enumeration for the tracking options available at the data layer.
     */
    public enum TrackingOption {
        /**
         * The constant names are what gets stored on the entry, so renaming one breaks reading
         * existing entries.
         */
        noTracking, allFilesInFolderOnly, allFilesInFolderAndSubfolders
    }

    /**
     * Enumeration for the Content Alignment options available at the data layer.
     */
	public enum AlignmentScope
	{
		/**
		 * The constant names are persisted through toString()/valueOf(), so they must stay stable.
		 */
		FOLDER_ONLY, FILES_IN_FOLDER, RECURSIVELY
	}

    /**
     * Enumeration for the lock file option.
     */
	public enum LockFileOption
	{
		TRUE("locked-true"), FALSE("locked-false");

		private String _name;

		LockFileOption(String name)
		{
		  _name = name;
		}

		public String getName()
		{
		  return _name;
		}
		
		/**
		 * Matching ignores case, so "LOCKED-TRUE" finds TRUE. An unknown or null name returns
		 * null.
		 */
		public static LockFileOption fromName(String name)
		{
		  for (LockFileOption option : values())
		  {
		    if (option.getName().equalsIgnoreCase(name))
		      return option;
		  }

		  return(null);
		}
	}

  public enum ShareCommentOption
  {
    /**
     * These codes must stay equal to the COMMENTS_* constants, because both forms are written
     * through setCommentType.
     */
    SHARED("s"), PRIVATE("p"), SHARED_ALL("sa"), PRIVATE_ALL("pa");
    
    private String _name;
    
    ShareCommentOption(String name)
    {
      _name = name;
    }
    
    public String getName()
    {
      return _name;
    }
    
    /**
     * Matching ignores case. An unknown or null name returns null rather than throwing.
     */
    public static ShareCommentOption fromName(String name)
    {
      for (ShareCommentOption option : values())
      {
        if (option.getName().equalsIgnoreCase(name))
          return option;
      }

      return(null);
    }
  }
  
    
  /**
   * The name of the property that holds the title of the file system entry in Blackboard.
   * Implicit.
   */
  public static final String NAME = "name";

  /**
   * The name of the property that holds the description of the file system entry in Blackboard.
   * Implicit.
   */
  public static final String DESCRIPTION = "description";

  /**
   * The name of the property that holds the keywords of the file system entry in Blackboard.
   * Implicit.
   */
  public static final String KEYWORDS = "keywords";

  /**
   * The name of the property that holds the optional learning objectives for the file system entry in Blackboard.
   * Implicit.
   */
  public static final String LEARNING_OBJECTIVES = "learningobjectives";

  /**
   * The name of the property that holds the comment type (shared or private) for the file system entry in Blackboard.
   * Explicit.
   */
  public static final String COMMENT_TYPE = "comments_sharedorprivate";

  /**
   * The name of the property that holds the versioning option for the file system entry in Blackboard.
   * Explicit
   */
  public static final String VERSIONING_OPTION = "versioning_allfiles_or_allfilesrecursive";

  /**
   * The name of the property that holds the tracking option for the file system entry in Blackboard.
   * Explicit
   */
  public static final String TRACKING_OPTION = "tracking_allfiles_or_allfilesrecursive";
  
  /**
   * The name of the property that holds the metadata option for the file system entry in Blackboard.
   * Explicit
   */
  public static final String METADATA_OPTION = "metadata_option";

  /**
   * The name of the property that holds the content alignment option for the file system entry in Blackboard.
   * Explicit
   */
	public static final String ALIGN_OPTION = "align_option";

  /**
   * The name of the property that holds the blackboard url for the file system entry in Blackboard.
   * Implicit.
   */
  public static final String BB_URL = "bb-url";

  /**
   * The name of the property that holds flag of Artifact for FS Entries in CMS (portfolio)
   * Explicit.
   */
  public static final String ARTIFACT_TYPE = "artifact_type";
  
  /**
   * The name of the property that holds the list of parent id's that embed an entry in CMS that is an artifact
   * Explicit: multi value, comma delimited list of ids
   */
  public static final String ARTIFACT_EMBEDDING_PARENTS = "artifact_embedding_parents";

  /**
   * The name of the property that holds the list of artifact children that are embedded in a collection in CMS 
   *   (portfolio)  (ie. collection XYZ contains an embedded link to artifact ABC, the collection will contain
   *    an ARTIFACT_EMBEDDED_CHILDREN entry with the id of the artifact itself)
   * Explicit: multi value, comma delimited list of ids
   */
  public static final String ARTIFACT_EMBEDDED_CHILDREN = "artifact_embedded children";

  /**
   * The name of the property that holds the list of artifact children that are embedded directly in a collection
   */
  public static final String ARTIFACT_DIRECTLY_EMBEDDED_CHILDREN = "artifact_directly_embedded children";

  
  /** -----------------------------------------------------------------------
   * Learning Object (metadata) properties
   *  -----------------------------------------------------------------------
   * General
   */
	/**
	 * 1.1 Identifier - is an unambiguous reference to this learning object within a
	 *   teaching/learning/training operation. It holds the learning object Identifier linked to
	 *   a specific catalog (see 1.2 Catalog).
	 */
	public static final String METADATA_GENERAL_IDENTIFIER = "metadata_general_identifier";
	
	/**
	 * 1.2 Catalogentry - is an unambiguous reference to this learning object within a
	 *    catalog scheme that has been designed for identification of learning objects
	 */
	public static final String METADATA_GENERAL_CATALOGENTRY_CATALOG = "metadata_general_catalogentry_catalog";
	public static final String METADATA_GENERAL_CATALOGENTRY_ENTRY = "metadata_general_catalogentry_entry";

	/**
	 * 1.4 Language is the human language(s) used within the learning object.
	 */
	public static final String METADATA_GENERAL_LANGUAGE = "metadata_general_language";
	
	/**
	 *   Educational - level to which version of the object is, or was intended.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 */
	public static final String METADATA_EDUCATIONAL_LEARNINGRESOURCETYPE = "metadata_educational_learningresourcetype";

	/**
	 *   Educational - principal educational environment for which this learning object is, or has been designed to be used
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 */
	public static final String METADATA_EDUCATIONAL_CONTEXT = "metadata_educational_context";
	
	/**
	 *   Educational - typicalagerange age of the typical intended user expressed as a range
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 */
	public static final String METADATA_EDUCATIONAL_TYPICALAGERANGE = "metadata_educational_typicalagerange";

	/**
	 *   Educational - How hard it is to work with or through this resource.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 */
	public static final String METADATA_EDUCATIONAL_DIFFICULTY = "metadata_educational_difficulty";

	/**
	 *   Rights - Conditions and costs for use of this resource.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 */
	public static final String METADATA_RIGHTS_COST = "metadata_rights_cost";
  /**
   *   Rights - Special restrictions on the use of this resource (boolean)
   *   
   *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
   *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
   */
  public static final String METADATA_RIGHTS_COPYRIGHTANDOTHERRESTRICTIONS = "metadata_rights_copyrightandotherrestrictions";

  
  /** -----------------------------------------------------------------------
   * Dublin Core Metadata Properties
   *  -----------------------------------------------------------------------
   */	

  /**
   * Title - A name given to the resource. Typically, it will be a name by which the resource is formally known.
   */
  public static final String METADATA_DC_TITLE = "dc_title";
  
  /**
   * Creator - An entity primarily responsible for making the content of the resource.
   */
  public static final String METADATA_DC_CREATOR = "dc_creator";
    
  /**
   * Subject - The topic of the content of the resource. Typically, a subject will be expressed as 
   * keywords, key phrases or classification codes that describe a topic of the resource. 
   */
  public static final String METADATA_DC_SUBJECT = "dc_subject";
  
  /**
   * Description - An account of the content of the resource. Description may include but is not limited to: 
   * an abstract, table of contents, reference to a graphical representation of content or a free-text account 
   * of the content.
   */
  public static final String METADATA_DC_DESCRIPTION = "dc_description";
  
  /**
   * Publisher - An entity responsible for making the resource available. Examples, of a Publisher include a 
   * person, an organization, or a service.
   */
  public static final String METADATA_DC_PUBLISHER = "dc_publisher";
  
  /**
   * Contributor - An entity responsible for making contributions to the content of the resource. 
   * Examples of a Contributor include a person an organization, or a service.
   */
  public static final String METADATA_DC_CONTRIBUTOR = "dc_contributor";
  
  /**
   * Date - A date of an event in the lifecycle of the resource. Typically, Date will be associated with 
   * the creation or availability of the resource. 
   */
  public static final String METADATA_DC_DATE = "dc_date";
  
  /**
   * Type - The nature or genre of the content of the resource. 
   * Type includes terms describing general categories, or genres, or aggregation levels of content. 
   */
  public static final String METADATA_DC_TYPE = "dc_type";
  
  /**
   * Format - The physical or digital manifestation of the resource. 
   * Format may include the media-type or dimensions of the resource. Format may be used to identify the 
   * software, hardware or other equipment needed to display or operate the resource. Examples of 
   * dimensions include size and duration. 
   */
  public static final String METADATA_DC_FORMAT = "dc_format";
  
  /**
   * Identifier - An unambiguous reference to the resource within a given context. Recommended best 
   * practice is to identify the resource by means of a string or number conforming to a formal identification system.
   */
  public static final String METADATA_DC_IDENTIFIER = "dc_identifier";
  
  /**
   * Source - A Reference to a resource from which the present resource is derived. 
   * The present resource may be derived from the Source resource in whole or in part. 
   * Recommended best practice is to identify the referenced resource by means of a string or number 
   * conforming to a formal identification system. 
   */
  public static final String METADATA_DC_SOURCE = "dc_source";
  
  /**
   * Language - Language of the resource. Recommended best practice is to use RFC 3066 [RFC3066] 
   * which, in conjunction with ISO 639 [ISO639], defines two- and three-letter primary language 
   * tags with optional subtags. Examples include "en" or "eng" for English, "akk" for Akkadian, 
   * and "en-GB" for English used in the United Kingdom. 
   */
  public static final String METADATA_DC_LANGUAGE = "dc_language";
  
  /**
   * Relation - A reference to a related resource. Recommended best practice is to identify the 
   * referenced resource by means of a string or number conforming to a formal identification system. 
   */
  public static final String METADATA_DC_RELATION = "dc_relation";
  
  /**
   * Coverage - The extent or scope of the content of the resource. 
   * Coverage will typically include spatial location (a place name or geographic coordinates), 
   * temporal period (a period label, date, or date range) or jurisdiction (such as a named administrative 
   * entity). Recommended best practice is to select a value from a controlled vocabulary 
   * (for example, the Thesaurus of Geographic Names [TGN]) and that, where appropriate, named places 
   * or time periods be used in preference to numeric identifiers such as sets of coordinates 
   * or date ranges. 
   */
  public static final String METADATA_DC_COVERAGE = "dc_coverage";
  
  /**
   * Rights Management - Information about rights held in and over the resource. 
   * Typically, Rights will contain a rights management statement for the resource, 
   * or reference a service providing such information. Rights information often encompasses 
   * Intellectual Property Rights (IPR), Copyright, and various Property Rights.
   */
  public static final String METADATA_DC_RIGHTS = "dc_rights";

    /**
     * Constructor that takes in a file system entry
     *
     * @param fse File System Entry that the meta data relates to.
     */
    public BlackboardFileMetaData(FileSystemEntry fse) {
        // The entry is not checked here. Only getEntryName, getEntryId and getFullEntryName handle
        // null.
        _fse = fse;
    }

    /**
     * Gets the specified property or the default value if the property doesn't exist.
     *
     * @param key - The key for the property that you want to retrieve.
     * @param defaultValue - The value to return if not found; null yields an empty string.
     * @return String - representation of the property value.
     * @throws BridelinException
     */
    protected String getProperty(String key, String defaultValue) throws BridelinException {
        // A context is taken for each call and released in finally, even when the lookup throws.
        // If getContext itself throws, releaseContext is called with null.
        Context ctx = null;
        Property p = null;
        try {
            ctx = BridelinContextUtil.getContext();
            p = BridelinUtil.getBridelinProperty(NAMESPACE, key, _fse, ctx);
            String returnVal = null;
            // A property that exists returns its stored value as is, even when it is empty. Only a
            // missing property falls back to the default, and a null default becomes "".
            if (p != null) {
                returnVal = p.getValue();
            } else {
                returnVal = (defaultValue != null) ? defaultValue : "";
            }
            return returnVal;
        } finally {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Gets the specified property or an empty string if the property doesn't exist.
     *
     * @param key - The key for the property that you want to retrieve.
     * @return String - representation of the property value.
     * @throws BridelinException
     */
    protected String getProperty(String key) throws BridelinException {
        return getProperty(key, "");
    }

    /**
     * Sets the specified property to a value
     *
     * @param key   The name of the property to set.
     * @param value The value of the property you want to set.
     */
    public void setProperty(String key, String value)
            throws BridelinException {
        // The exception is printed and then rethrown unchanged, so callers still see the failure.
        // The context is released either way.
        Context ctx = null;
        try {
            ctx = BridelinContextUtil.getContext();
            BridelinUtil.setBridelinProperty(NAMESPACE, key, value, _fse, ctx);
        } catch (BridelinException exc) {
            exc.printStackTrace();
            throw exc;
        } finally {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Gets the specified property or the default value if the property doesn't exist.
     *
     * @param namespace - The namespace you want the attribute to be read from.
     * @param key - The key for the property that you want to retrieve.
     * @param defaultValue - The value to return if not found.
     * @return String - representation of the property value.
     * @throws BridelinException
     */
    public String getCustomProperty(String namespace, String key, String defaultValue) throws BridelinException {
        // Same lookup and fallback as getProperty, but in the caller's namespace, for example
        // BRIDELIN_NAMESPACE, instead of NAMESPACE.
        Context ctx = null;
        Property p = null;
        try {
            ctx = BridelinContextUtil.getContext();
            p = BridelinUtil.getBridelinProperty(namespace, key, _fse, ctx);
            String returnVal = null;
            if (p != null) {
                returnVal = p.getValue();
            } else {
                returnVal = (defaultValue != null) ? defaultValue : "";
            }
            return returnVal;
        } finally {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Gets the specified property or an empty string if the property doesn't exist.
     *
     * @param namespace - The namespace you want the attribute to be read from.
     * @param key - The key for the property that you want to retrieve.
     * @return String - representation of the property value.
     * @throws BridelinException
     */
    public String getCustomProperty(String namespace, String key) throws BridelinException
    {
        return getCustomProperty(namespace, key, "");
    }

    /**
     * Sets the specified property to a value, creating it if it doesn't exist yet.
     * @param namespace - The namespace for the attribute to be created or updated in.
     * @param key - The name of the property to set.
     * @param value - The value of the property you want to set.
     */
    public void setCustomProperty(String namespace, String key, String value) throws BridelinException {
        // Two separate steps: an existing property in the given namespace is updated through
        // setPropertyValue, and a missing one is created. This is unlike setProperty, which leaves
        // both cases to BridelinUtil.setBridelinProperty.
        Context ctx = null;
        try {
            ctx = BridelinContextUtil.getContext();
            Property p = BridelinUtil.getBridelinProperty(namespace, key, _fse, ctx);
            if (p != null) {
                p.setPropertyValue(value, true, ctx);
            } else {
                BridelinUtil.createBridelinProperty(namespace, key, value, _fse, ctx, false);
            }
        } finally {
            BridelinContextUtil.releaseContext(ctx);
        }
    }

    /**
     * Gets the name/title of the Entry.  (NOT THE STORED IN BRIDELIN NAME!)
     *
     * @return String - The name/title of the Entry
     * @throws BridelinException
     */
    public String getName() throws BridelinException {
        return getProperty(NAME);
    }

    /**
     * Sets the name or title of the Entry.  (NOT THE STORED IN BRIDELIN NAME!)
     *
     * @param str String - The name/title of the Entry you want to set.
     * @throws BridelinException
     */
    public void setName(String str) throws BridelinException {
        setProperty(NAME, str);
    }

    /**
     * Gets the Description of the Entry.
     *
     * @return String - The Description of the Entry
     * @throws BridelinException
     */
    public String getDescription() throws BridelinException {
        return getProperty(DESCRIPTION);
    }

    /**
     * Sets the Description of the Entry.
     *
     * @param str String - The Description of the Entry you want to set.
     * @throws BridelinException
     */
    public void setDescription(String str) throws BridelinException {
        setProperty(DESCRIPTION, str);
    }

    /**
     * Gets the Keywords of the Entry.
     *
     * @return String - The Keywords of the Entry
     * @throws BridelinException
     */
    public String getKeywords() throws BridelinException {
        return getProperty(KEYWORDS);
    }

    /**
     * sets the Keywords of the Entry.
     *
     * @param str String - The Keywords of the Entry you want to set.
     * @throws BridelinException
     */
    public void setKeywords(String str) throws BridelinException {
        setProperty(KEYWORDS, str);
    }

    /**
     * Gets the Learning Objectives of the Entry.
     *
     * @return String - The Learning Objectives of the Entry
     * @throws BridelinException
     */
    public String getLearningObjectives() throws BridelinException {
        return getProperty(LEARNING_OBJECTIVES);
    }

    /**
     * Sets the Learning Objectives of the Entry.
     *
     * @param str String - The Learning Objectives of the Entry you want to set.
     * @throws BridelinException
     */
    public void setLearningObjectives(String str) throws BridelinException {
        setProperty(LEARNING_OBJECTIVES, str);
    }

    /**
     * Gets the type of comment the user has set for this Entry (whether private or shared)
     *
     * @return String - The comment type of the entry
     * @throws BridelinException
     */
    public String getCommentType() throws BridelinException {
        // Comment sharing is read from the entry itself, not from a blackboard.com property.
        return _fse.getCommentSharing();
    }

    /**
     * set of type of comments for this Entry.
     *
     * @param str String - The comment type of the entry
     * @throws BridelinException
     */
    public void setCommentType(String str) throws BridelinException {
        _fse.setCommentSharing(str);
    }
    
    /**
     * Writes the enum's short code ("s", "p", "sa" or "pa") to the entry. A null option throws
     * NullPointerException.
     */
    public void setCommentType(ShareCommentOption commentType) throws BridelinException
    {
      _fse.setCommentSharing(commentType.getName());
    }
    
    /**
     * Gets the Blackboard URL for the entry
     *
     * @return String - The Blackboard URL for the file.
     * @throws BridelinException
     */
    public String getBBUrl() throws BridelinException {
        return getProperty(BB_URL);
    }

    /**
     * Sets the Blackboard URL for the file.
     *
     * @param str String - The Blackboard URL for the file
     * @throws BridelinException
     */
    public void setBBUrl(String str) throws BridelinException {
        setProperty(BB_URL, str);
    }

    /**
     * Gets the versioning option
     *
     * @return VersioningOption
     * @throws BridelinException
     */
    public VersioningOption getVersioningOption() throws BridelinException {
        // valueOf needs the exact constant name and is case-sensitive. The default applies only
        // when the property is absent. A stored value that names no constant, including an empty
        // string, throws IllegalArgumentException.
        String optionStr =
                getProperty(
                        VERSIONING_OPTION, VersioningOption.noVersioning.toString());
        return VersioningOption.valueOf(optionStr);
    }

    /**
     * Set the versioning option
     *
     * @param option VersioningOption
     * @throws BridelinException
     */
    public void setVersioningOption(VersioningOption option)
            throws BridelinException {
        // Stores the constant name. A null option throws NullPointerException.
        setProperty(VERSIONING_OPTION, option.toString());
    }

    /**
     * Gets the Option for Content Alignment Scope
     *
     * @return AlignmentScope Enumeration
     * @throws BridelinException
     */
	public AlignmentScope getAlignOption()
			throws BridelinException
	{
		// Same rule as getVersioningOption. Only an absent property falls back to FOLDER_ONLY; a
		// stored value that is not an exact constant name throws IllegalArgumentException.
		String optionStr = getProperty(ALIGN_OPTION, AlignmentScope.FOLDER_ONLY.toString());
		return AlignmentScope.valueOf(optionStr);
	}

    /**
     * Sets the option for Content Alignment Scope
     *
     * @param option AlignmentScope
     * @throws BridelinException
     */
	public void setAlignOption(AlignmentScope option)
			throws BridelinException
	{
		setProperty(ALIGN_OPTION, option.toString());
	}

  /**
   * Gets the MetadataManager.Options for this folder.
   *
   * @return the MetadataManager.Options enumeration constant defined in MetadataManager
   * @throws BridelinException 
   */
  public MetadataManager.Options getMetadataOption() throws BridelinException
  {
    // Only an absent property falls back to FOLDER. Any other stored text must equal a
    // MetadataManager.Options constant name, or valueOf throws.
    String optionStr = getProperty(METADATA_OPTION, MetadataManager.Options.FOLDER.toString());
    return MetadataManager.Options.valueOf(optionStr);
  }

  /**
   * Sets the Metadata option for the file.  See getMetadataOption()
   *
   * @param option Metadata option to set
   * @throws BridelinException
   */
  public void setMetadataOption(MetadataManager.Options option) throws BridelinException
  {
    setProperty(METADATA_OPTION, option.toString());
  }

    /**
     * Gets the Tracking Option for this file or folder.
     *
     * @return TrackingOption Enumeration
     * @throws BridelinException
     */
    public TrackingOption getTrackingOption() throws BridelinException {
        // Only an absent property falls back to noTracking. A stored value that is not an exact
        // constant name throws IllegalArgumentException.
        String trackingStr =
                getProperty(TRACKING_OPTION, TrackingOption.noTracking.toString());
        return TrackingOption.valueOf(trackingStr);
    }

    /**
     * Sets the option
     *
     * @param option TrackingOption
     * @throws BridelinException
     */
    public void setTrackingOption(TrackingOption option)
            throws BridelinException {
        setProperty(TRACKING_OPTION, option.toString());
    }
    
    
    /** ----------------------------------------------------------
     * Portfolio support methods
     * ----------------------------------------------------------
     * @throws BridelinException 
     */
    public String getArtifactType() throws BridelinException
    {
      String strArtifactType = getProperty(ARTIFACT_TYPE);
      return(strArtifactType);
    }
    
    public ArtifactType getArtifactTypeObj() throws BridelinException
    {
      ArtifactType type = null;
      // An empty stored type is reported as null without calling ArtifactType.fromName. Otherwise
      // the result of fromName is returned.
      String strArtifactType = getArtifactType();
      if (strArtifactType != null && strArtifactType.length() > 0)
        type = ArtifactType.fromName(strArtifactType);
      return(type);
    }
    
    /**
     * True only when getArtifactTypeObj gives a non-null type, so an empty ARTIFACT_TYPE means the
     * entry is not an artifact.
     */
    public boolean getIsArtifact() throws BridelinException
    {
      boolean isArtifact = false;
      if (getArtifactTypeObj() != null)
        isArtifact = true;
      return(isArtifact);
    }
    
    public void setArtifactType(ArtifactType type) throws BridelinException
    {
      // Stores type.getName(), which is the string getArtifactTypeObj later passes to
      // ArtifactType.fromName. A null type throws NullPointerException.
      setProperty(ARTIFACT_TYPE, type.getName());
    }
    
    public String getArtifactEmbeddingParents() throws BridelinException
    {
      String strArtifactParents = getProperty(ARTIFACT_EMBEDDING_PARENTS);
      return(strArtifactParents);
    }
    
    public Set<String> getArtifactEmbeddingParentsAsSet() throws BridelinException
    {
      String strArtifactParents = getProperty(ARTIFACT_EMBEDDING_PARENTS);
      return(convertTokenizedStringToSet(strArtifactParents, ","));
    }
    
    public void setArtifactEmbeddingParents(String strParents) throws BridelinException
    {
      setProperty(ARTIFACT_EMBEDDING_PARENTS, strParents);
    }
    
    public void setArtifactEmbeddingParents(Collection<String> artifactParents) throws BridelinException
    {
      // Stored with a trailing comma, for example "p1,p2,". Each id is trimmed on write.
      String strParents = convertListToTokenizedString(artifactParents, ",");
      setProperty(ARTIFACT_EMBEDDING_PARENTS, strParents);
    }
    
    /**
     * Read, merge, then write back the whole list. Duplicates collapse, and HashSet order means
     * the stored order can change. Empty or null newParents still rewrites the current list, in
     * normalised form.
     */
    public void addArtifactParents(Set<String> newParents) throws BridelinException
    {
      Set<String> currentParents = getArtifactEmbeddingParentsAsSet();
      setArtifactEmbeddingParents(addToSet(currentParents, newParents));
    }
    
    /**
     * The new ids are split on ",", trimmed and stripped of blanks. Current {"a"} plus " b, ,a"
     * stores "a,b," in either order.
     */
    public void addArtifactParents(String strNewParents) throws BridelinException
    {
      Set<String> currentParents = getArtifactEmbeddingParentsAsSet();
      setArtifactEmbeddingParents(addToSet(currentParents, strNewParents, ","));
    }
    
    public String getArtifactEmbeddedChildren() throws BridelinException
    {
      String strArtifactChildren = getProperty(ARTIFACT_EMBEDDED_CHILDREN);
      return(strArtifactChildren);
    }
    
    public Set<String> getArtifactEmbeddedChildrenAsSet() throws BridelinException
    {
      String strArtifactChildren = getProperty(ARTIFACT_EMBEDDED_CHILDREN);
      return(convertTokenizedStringToSet(strArtifactChildren, ","));
    }

    public void setArtifactEmbeddedChildren(String strArtifactChildren) throws BridelinException
    {
      setProperty(ARTIFACT_EMBEDDED_CHILDREN, strArtifactChildren);
    }

    public void setArtifactEmbeddedChildren(Collection<String> artifactChildren) throws BridelinException
    {
      String strChildren = convertListToTokenizedString(artifactChildren, ",");
      setProperty(ARTIFACT_EMBEDDED_CHILDREN, strChildren);
    }
    
    /**
     * Read, merge, write back. The stored list is rewritten even when nothing new is added.
     */
    public void addArtifactChildren(Set<String> newChildren) throws BridelinException
    {
      Set<String> currentChildren = getArtifactEmbeddedChildrenAsSet();
      setArtifactEmbeddedChildren(addToSet(currentChildren, newChildren));
    }
    
    /**
     * Splits the new ids on "," with the same trimming and blank dropping as the read path.
     */
    public void addArtifactChildren(String strNewChildren) throws BridelinException
    {
      Set<String> currentChildren = getArtifactEmbeddedChildrenAsSet();
      setArtifactEmbeddedChildren(addToSet(currentChildren, strNewChildren, ","));
    }
    
    
    public Set<String> getArtifactDirectlyEmbeddedChildrenAsSet() throws BridelinException
    {
      String strArtifactChildren = getProperty(ARTIFACT_DIRECTLY_EMBEDDED_CHILDREN);
      return(convertTokenizedStringToSet(strArtifactChildren, ","));
    }

    public void setArtifactDirectlyEmbeddedChildren(Collection<String> artifactChildren) throws BridelinException
    {
      String strChildren = convertListToTokenizedString(artifactChildren, ",");
      setProperty(ARTIFACT_DIRECTLY_EMBEDDED_CHILDREN, strChildren);
    }
    

    
    
    /**
     * Adds to currentSet in place and returns that same set. A new set is made only when
     * currentSet is null. Callers pass the fresh set from convertTokenizedStringToSet, so no
     * stored state is shared. An empty item string or delimiter leaves the set unchanged.
     * Otherwise the items are split, trimmed and stripped of blanks the same way as on read.
     */
    private Set<String> addToSet(Set<String> currentSet, String strNewItems, String strDelimiter)
    {
      Set<String> result = currentSet;
      if (currentSet == null)
        result = new HashSet<String>();
      if (!StringUtil.isEmpty(strNewItems) && !StringUtil.isEmpty(strDelimiter))
      {
        StringTokenizer newItems = new StringTokenizer(strNewItems, strDelimiter);
        while (newItems.hasMoreTokens())
        {
          String strValue = newItems.nextToken().trim();
          if (!StringUtil.isEmpty(strValue))
            result.add(strValue);
        }
      }
      return(result);
    }
    
    /**
     * Adds to currentSet in place, or to a new set if it is null. Unlike the string overload, the
     * new items are not trimmed, so " a" and "a" end up as two ids.
     */
    private Set<String> addToSet(Set<String> currentSet, Set<String> newItems)
    {
      Set<String> result = currentSet;
      if (currentSet == null)
        result = new HashSet<String>();
      if ((newItems != null) && (newItems.size() > 0))
      {
        result.addAll(newItems);
      }
      return(result);
    }
      
    /**
     * Every value is trimmed and followed by the delimiter, including the last, so ["a ", "b"]
     * with "," gives "a,b,". A null or empty collection gives "". A null element throws
     * NullPointerException. A value that contains the delimiter comes back as several ids when
     * read through convertTokenizedStringToSet.
     */
    public static String convertListToTokenizedString(Collection<String> stringList, String strDelimiter)
    {
      StringBuilder buffer = new StringBuilder();
      if ((stringList != null) && (stringList.size() > 0))
      {
        for (String strValue : stringList)
        {
          buffer.append(strValue.trim());
          buffer.append(strDelimiter);
        }
      }
      return(buffer.toString());
    }

    /**
     * Never returns null. An empty source or delimiter gives an empty set. StringTokenizer treats
     * each character of the delimiter as a separator and yields no empty tokens. Tokens are
     * trimmed, blank ones are dropped and duplicates collapse, so "a, b,,a," gives {"a", "b"}.
     * This reads back the trailing-delimiter form that convertListToTokenizedString writes.
     */
    public static Set<String> convertTokenizedStringToSet(String strSource, String strDelimiter)
    {
      Set<String> result = new HashSet<String>();
      if (!StringUtil.isEmpty(strSource) && !StringUtil.isEmpty(strDelimiter))
      {
        StringTokenizer valueList = new StringTokenizer(strSource, strDelimiter);
        while (valueList.hasMoreTokens())
        {
          String strValue = valueList.nextToken().trim();
          if (!StringUtil.isEmpty(strValue))
            result.add(strValue);
        }
      }
      return(result);
    }


    /**
     * True as soon as one comma-separated, trimmed id is a stored child, and the loop stops at
     * that match. For example, stored "a,b," and input "x, b" give true. An empty input or no
     * stored children gives false.
     */
    public boolean containsArtifactEmbeddedChildren(String strListOfEntryIds) throws BridelinException
    {
      boolean bContains = false;
      Set<String> childrenSet = getArtifactEmbeddedChildrenAsSet();
      if (StringUtil.notEmpty(strListOfEntryIds)
          && (childrenSet != null) && (childrenSet.size() > 0))
      {
        StringTokenizer entryIds = new StringTokenizer(strListOfEntryIds, ",");
        while (entryIds.hasMoreTokens() && !bContains)
        {
          String strEntryId = entryIds.nextToken().trim();
          if (!StringUtil.isEmpty(strEntryId))
          {
            if (childrenSet.contains(strEntryId))
              bContains = true;
          }
        }
      }
      return(bContains);
    }
    
    /**
     * Copies the argument first so removeAll does not change the caller's set. removeAll returns
     * true when at least one id is also a stored child, so this reports a non-empty intersection.
     * These ids are not trimmed, while stored children always are.
     */
    public boolean containsArtifactEmbeddedChildren(Set<String> listOfEntryIds) throws BridelinException
    {
      boolean bContains = false;
      if ((listOfEntryIds != null) && (listOfEntryIds.size() > 0))
      {
        Set<String> childrenSet = getArtifactEmbeddedChildrenAsSet();
        if ((childrenSet != null) && (childrenSet.size() > 0))
        {
          if (new HashSet<String>(listOfEntryIds).removeAll(childrenSet))
            bContains = true;
        }
      }
      return(bContains);
    }
    
    
/** -----------------------------------------------------------------------
 * Learning Object (metadata) properties
 *  -----------------------------------------------------------------------
 * General
 */
	/**
	 * 1.1 Identifier - is an unambiguous reference to this learning object within a
	 *   teaching/learning/training operation. It holds the learning object Identifier linked to
	 *   a specific catalog (see 1.2 Catalog).
	 * @throws BridelinException
	 */
	public String getMetadata_General_Identifier() throws BridelinException
	{
		return(getProperty(METADATA_GENERAL_IDENTIFIER));
	}
	public void setMetadata_General_Identifier(String str) throws BridelinException
	{
	  setProperty(METADATA_GENERAL_IDENTIFIER, str);
	}
	
	/**
	 * 1.2 Catalogentry - is an unambiguous reference to this learning object within a
	 *    catalog scheme that has been designed for identification of learning objects
	 * @throws BridelinException
	 */
	public String getMetadata_General_CatalogEntry_Catalog() throws BridelinException
	{
		return(getProperty(METADATA_GENERAL_CATALOGENTRY_CATALOG));
	}
	
	public void setMetadata_General_CatalogEntry_Catalog(String str) throws BridelinException
	{
		setProperty(METADATA_GENERAL_CATALOGENTRY_CATALOG, str);
	}
	
	public String getMetadata_General_CatalogEntry_Entry() throws BridelinException
	{
		return(getProperty(METADATA_GENERAL_CATALOGENTRY_ENTRY));
	}
	public void setMetadata_General_CatalogEntry_Entry(String str) throws BridelinException
	{
		setProperty(METADATA_GENERAL_CATALOGENTRY_ENTRY, str);
	}
	

	/**
	 * 1.4 Language is the human language(s) used within the learning object.
	 * @throws BridelinException
	 */
	public String getMetadata_General_Language() throws BridelinException
	{
		return(getProperty(METADATA_GENERAL_LANGUAGE));
	}
	public void setMetadata_General_Language(String str) throws BridelinException
	{
		setProperty(METADATA_GENERAL_LANGUAGE, str);
	}
	
	
	/**
	 *   Educational - level to which version of the object is, or was intended.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 * @throws BridelinException
	 */
	public String getMetadata_Educational_Learningresourcetype() throws BridelinException
	{
		return(getProperty(METADATA_EDUCATIONAL_LEARNINGRESOURCETYPE));
	}
	public void setMetadata_Educational_Learningresourcetype(String str) throws BridelinException
	{
		setProperty(METADATA_EDUCATIONAL_LEARNINGRESOURCETYPE, str);
	}
	
	/**
	 *   Educational - principal educational environment for which this learning object is, or has been designed to be used
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 * @throws BridelinException
	 */
	public String getMetadata_Educational_Context() throws BridelinException
	{
		return(getProperty(METADATA_EDUCATIONAL_CONTEXT));
	}
	public void setMetadata_Educational_Context(String str) throws BridelinException
	{
		setProperty(METADATA_EDUCATIONAL_CONTEXT, str);
	}	

	/**
	 *   Educational - typicalagerange age of the typical intended user expressed as a range
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 * @throws BridelinException
	 */
	public String getMetadata_Educational_Typicalagerange() throws BridelinException
	{
		return(getProperty(METADATA_EDUCATIONAL_TYPICALAGERANGE));
	}
	public void setMetadata_Educational_Typicalagerange(String str) throws BridelinException
	{
		setProperty(METADATA_EDUCATIONAL_TYPICALAGERANGE, str);
	}	

	/**
	 *   Educational - How hard it is to work with or through this resource.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 * @throws BridelinException
	 */
	public String getMetadata_Educational_Difficulty() throws BridelinException
	{
		return(getProperty(METADATA_EDUCATIONAL_DIFFICULTY));
	}
	public void setMetadata_Educational_Difficulty(String str) throws BridelinException
	{
		setProperty(METADATA_EDUCATIONAL_DIFFICULTY, str);
	}		
	

	/**
	 *   Rights - Conditions and costs for use of this resource.
	 *   
	 *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
	 *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
	 * @throws BridelinException
	 */
	public String getMetadata_Rights_Cost() throws BridelinException
	{
		return(getProperty(METADATA_RIGHTS_COST));
	}
	public void setMetadata_Rights_Cost(String str) throws BridelinException
	{
		setProperty(METADATA_RIGHTS_COST, str);
	}
	
  /**
   *   Rights - Special restrictions on the use of this resource (boolean)
   *   
   *   Since this is a controlled vocabulary list, the value stored will be the value ID and will 
   *   need to be resolved through Java loader lookup anytime it needs to be resolved to a string.
   * @throws BridelinException
   */
  public String getMetadata_Rights_Copyrightandotherrestrictions() throws BridelinException
  {
    return(getProperty(METADATA_RIGHTS_COPYRIGHTANDOTHERRESTRICTIONS));
  }
  
  public void setMetadata_Rights_Copyrightandotherrestrictions(String str) throws BridelinException
  {
    setProperty(METADATA_RIGHTS_COPYRIGHTANDOTHERRESTRICTIONS, str);
  }



/**
 * Method that accesses the metadata property.  If the metadata property
 * does not exist, the method returns "" for the property value.
 *
 * @param key - name of the metadata property
 * @return the property value
 * @throws BridelinException
 */
public String getMetadata_DublinCoreProperty(String key) throws BridelinException
{
  // Any key is accepted and is read from NAMESPACE, so this is not limited to the dc_ keys.
  return(getProperty(key));
}


/**
 * Method that sets the value of a metadata property.
 *
 * @param strkey - name of the metadata property
 * @param strval - the property value
 * @throws BridelinException
 */
public void setMetadata_DublinCoreProperty(String strkey, String strval) throws BridelinException
{
  setProperty(strkey, strval);
}



/** -----------------------------------------------------------------------
* Wrapper methods for direct getters to original file entry properties
* -----------------------------------------------------------------------* 
*/
public String getEntryName()
{
	// Base name of the entry's own stored name, or "" with no entry. This is different from
	// getName, which reads the "name" property.
	String strName = "";
	if (_fse != null)
	{
		strName = FileSystemUtil.getBaseName(_fse.getName());
	}
	return(strName);
}

public String getEntryId()
{
  String strId = "";
  if (_fse != null)
  {
    strId = _fse.getEntryID();
  }
  return(strId);
}

public String getFullEntryName()
{
  String strName = "";
  if (_fse != null)
  {
    // The full stored name, where getEntryName keeps only the base name. Returns "" with no entry.
    strName = _fse.getName();
  }
  return(strName);
}

}
