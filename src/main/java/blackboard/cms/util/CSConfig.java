package blackboard.cms.util;

import blackboard.base.NestedRuntimeException;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.service.ConfigEventListener;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.resolver.ResolverComponent;
import blackboard.util.resolver.StringResolverUtil;
import blackboard.util.resolver.UserResolver;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;

/**
 * The Class CSConfig.
 */
public class CSConfig
{
  /** The _bundle manager. */
  private static BundleManager _bundleManager = null;

  /** The Constant BBCMS_APPLICATION. */
  // Internal constants
  private static final String BBCMS_APPLICATION = "bbcms";

  /** The Constant BUILD_VERSION. */
  private static final String BUILD_VERSION = "bbcms_build_version";

  /** The Constant SCHEMA_VERSION. */
  private static final String SCHEMA_VERSION = "bbcms_schema_version";

  /** The Constant INSTALL_DATE. */
  private static final String INSTALL_DATE = "bbcms_install_date";

  /** The Constant COPY_ERESERVES_LINK_CHECK_ENABLED. */
  private static final String COPY_ERESERVES_LINK_CHECK_ENABLED = "bbcms_enable_copy_ereserves_link_check";

  /** The Constant CONTENT_COLLECTION_VIEW_ENABLED. */
  private static final String CONTENT_COLLECTION_VIEW_ENABLED = "bbcms_enable_content_collection_view";

  /** The Constant CUSTOMMETADATA_DISPLAYNAME. */
  private static final String CUSTOMMETADATA_DISPLAYNAME = "bbcms_custommetadat_displayname";

  /** The Constant CUSTOMMETADATA_NAMESPACE. */
  private static final String CUSTOMMETADATA_NAMESPACE = "bbcms_custommetadat_namespace";

  /** The Constant CONTENT_METADATA_AUTHOR_ENABLED. */
  private static final String CONTENT_METADATA_AUTHOR_ENABLED = "bbcms_enable_author_metadata";

  /** The Constant CONTENT_METADATA_GENERAL_ENABLED. */
  private static final String CONTENT_METADATA_GENERAL_ENABLED = "bbcms_enable_content_metadata_general";

  /** The Constant CONTENT_METADATA_IMS_ENABLED. */
  private static final String CONTENT_METADATA_IMS_ENABLED = "bbcms_enable_content_metadata_ims";

  /** The Constant CONTENT_METADATA_DUBLINCORE_ENABLED. */
  private static final String CONTENT_METADATA_DUBLINCORE_ENABLED = "bbcms_enable_content_metadata_dublincore";

  /** The Constant CONTENT_METADATA_CUSTOM_ENABLED. */
  private static final String CONTENT_METADATA_CUSTOM_ENABLED = "bbcms_enable_content_metadata_custom";

  /** The Constant CONTENTLIST_PAGERECORDS. */
  private static final String CONTENTLIST_PAGERECORDS = "bbcms_contentlist_pagerecords";

  /** The Constant CONTENTMENU_EXPANDCOLLAPSE_AVAIL. */
  private static final String CONTENTMENU_EXPANDCOLLAPSE_AVAIL = "bbcms_contentmenu_expandcollapse_avail";

  /** The Constant CONTENTMENU_REFRESH_AVAIL. */
  private static final String CONTENTMENU_REFRESH_AVAIL = "bbcms_contentmenu_refresh_avail";

  /** The Constant UNLIMITED_QUOTA. */
  public static final String UNLIMITED_QUOTA = "-1";

  /** The Constant COURSE_FILE_MAX_SIZE. */
  private static final String COURSE_FILE_MAX_SIZE = "bbcms_course_file_max_size";

  /** The Constant ORG_FILE_MAX_SIZE. */
  private static final String ORG_FILE_MAX_SIZE = "bbcms_org_file_max_size";

  /** The Constant CONTENTMENU_VIEW. */
  private static final String CONTENTMENU_VIEW = "bbcms_contentmenu_view";

  /** The Constant PRIVACY_SETTINGS_RESPECTUSER. */
  private static final String PRIVACY_SETTINGS_RESPECTUSER = "bbcms_privacysettings_respectuser";

  /** The Constant AUTH_USE_PERSIST_COOKIES. */
  private static final String AUTH_USE_PERSIST_COOKIES = "bbcms_auth_use_persist_cookies";

  /** The Constant FULLTEXT_HOUR. */
  // Full text configuration setting
  private static final String FULLTEXT_HOUR = "bbcms_fulltext_hour";

  /** The Constant FULLTEXT_DURATION. */
  private static final String FULLTEXT_DURATION = "bbcms_fulltext_duration";

  /** The Constant FULLTEXT_LAST_RUN_STARTED. */
  private static final String FULLTEXT_LAST_RUN_STARTED = "bbcms_fulltext_last_run_started";

  /** The Constant FULLTEXT_LAST_RUN_FINISHED. */
  private static final String FULLTEXT_LAST_RUN_FINISHED = "bbcms_fulltext_last_run_finished";

  /** The Constant FULLTEXT_LAST_RUN_STATUS. */
  private static final String FULLTEXT_LAST_RUN_STATUS = "bbcms_fulltext_last_run_status";

  // LO Catalog configuration settings

  /** The Constant LOCATALOG_UNCATEGORIZED_NAME. */
  private static final String LOCATALOG_UNCATEGORIZED_NAME = "bbcms_locatalog_uncategorized_name";

  /** The Constant TOOL_AVAIL_EXT_LOCATALOG. */
  // tool availability

  private static final String TOOL_AVAIL_EXT_LOCATALOG = "bbcms_tool_avail_ext_locatalog";

  /** The Constant TOOL_AVAIL_SUBMIT_EXT_LOCATALOG. */
  private static final String TOOL_AVAIL_SUBMIT_EXT_LOCATALOG = "bbcms_tool_avail_submit_ext_locatalog";

  /** The Constant DEFAULT_RECYCLE_BIN_SIZE. */
  // RecycleBin quota default setting
  public static final String DEFAULT_RECYCLE_BIN_SIZE = UNLIMITED_QUOTA;

  /**
   * Checks if is content system enabled.
   * 
   * @return true, if is content system enabled
   */
  public static boolean isContentSystemEnabled()
  {
    boolean _isEnabled = NavigationApplicationUtil.isSysAppEnabled(BBCMS_APPLICATION);
    return _isEnabled;
  }

  /**
   * Sets the content system enabled.
   * 
   * @param isEnabled
   *          the _is enabled
   * @throws PersistenceException
   *           the persistence exception
   * @throws ValidationException
   *           the validation exception
   */
  public static void setContentSystemEnabled(boolean isEnabled) throws PersistenceException, ValidationException
  {
    NavigationApplicationDbLoader navAppLoader = NavigationApplicationDbLoader.Default.getInstance();
    NavigationApplicationDbPersister naPersister = NavigationApplicationDbPersister.Default.getInstance();
    NavigationApplication navAppContentSystemTool = navAppLoader.loadByApplication(BBCMS_APPLICATION);
    Mask maskContentSystemTool = navAppContentSystemTool.getIsEnabledMask();
    // The same flag is written to mask positions 1, 2 and 4 together. Any other position in the
    // mask keeps its stored value.
    maskContentSystemTool.setValue(1, isEnabled);
    maskContentSystemTool.setValue(2, isEnabled);
    maskContentSystemTool.setValue(4, isEnabled);
    // Persist comes before notifying, so listeners that read the setting back see the new value.
    // If persist throws, no listener is told.
    naPersister.persist(navAppContentSystemTool);
    notifyEventListeners();
  }

  /**
   * Gets the bundle manager.
   * 
   * @return the bundle manager
   */
  private static BundleManager getBundleManager()
  {
    // The manager is fetched on first use and the same instance is reused for every later call in
    // this class.
    if (null == _bundleManager)
    {
      _bundleManager = BundleManagerFactory.getInstance();
    }
    return _bundleManager;
  }

  /**
   * This is the name of a category linked to LO Objects with no category.
   * 
   * @return the lO catalog uncategorized name
   */
  public static String getLOCatalogUncategorizedName()
  {
    // The localized default is fetched on every call, even when the registry already holds a name,
    // because Java evaluates the argument first.
    String strDefaultName = getBundleManager().getBundle("cs_common").getString("csterms.uncategorized");
    return getString(LOCATALOG_UNCATEGORIZED_NAME, strDefaultName);
  }

  /**
   * Sets the lO catalog uncategorized name.
   * 
   * @param strName
   *          the str name
   */
  public static void setLOCatalogUncategorizedName(final String strName)
  {
    setString(LOCATALOG_UNCATEGORIZED_NAME, strName);
  }

  /**
   * Hour of day to run nightly full text indexer.
   * 
   * @return the full text_ hour
   */
  public static String getFullText_Hour()
  {
    // The default hour "0" is the first hour of the 24-hour day.
    String strDefaultHour = "0";
    return getString(FULLTEXT_HOUR, strDefaultHour);
  }

  /**
   * Sets the full text hour.
   * 
   * @param strHour
   *          the str hour The hour is in 24 hr format
   */
  public static void setFullText_Hour(final String strHour)
  {
    setString(FULLTEXT_HOUR, strHour);
  }

  /**
   * Gets the full text_ duration.
   * 
   * @return the full text_ duration
   */
  public static String getFullText_Duration()
  {
    // The default duration reuses the UNLIMITED_QUOTA sentinel "-1".
    String strDefaultDuration = UNLIMITED_QUOTA;
    return getString(FULLTEXT_DURATION, strDefaultDuration);
  }

  /**
   * Sets the full text duration.
   * 
   * @param strDuration
   *          the str duration
   */
  public static void setFullText_Duration(final String strDuration)
  {
    setString(FULLTEXT_DURATION, strDuration);
  }

  // Full Text Indexer: Status/Time

  /**
   * Gets the full text_ last run status.
   * 
   * @return the full text_ last run status
   */
  public static String getFullText_LastRunStatus()
  {
    String strDefaultStatus = "status.notyetrun";
    // The registry holds a cs_common bundle key, not display text, and this getter returns the
    // localized string for that key. Anything passed to setFullText_LastRunStatus must therefore
    // be a key in that bundle.
    return getBundleManager().getBundle("cs_common").getString(getString(FULLTEXT_LAST_RUN_STATUS, strDefaultStatus));
  }

  /**
   * Sets the full text_ last run status.
   * 
   * @param str
   *          the str
   */
  public static void setFullText_LastRunStatus(final String str)
  {
    // Store a cs_common key here, because the getter translates the stored value instead of
    // returning it as is.
    setString(FULLTEXT_LAST_RUN_STATUS, str);
  }

  /**
   * Gets the full text_ last run started.
   * 
   * @return the full text_ last run started
   */
  public static Calendar getFullText_LastRunStarted()
  {
    // Null means no start time has been stored. An unparseable stored value also comes back as
    // null.
    String val = getString(FULLTEXT_LAST_RUN_STARTED, null);
    return val == null ? null : stringToCalendar(val);
  }

  /**
   * Sets the full text_ last run started.
   * 
   * @param cal
   *          the cal
   */
  public static void setFullText_LastRunStarted(final Calendar cal)
  {
    // A null Calendar is handed to the registry as a null string.
    String calStr = calendarToString(cal);
    setString(FULLTEXT_LAST_RUN_STARTED, calStr);
  }

  /**
   * Gets the full text_ last run finished.
   * 
   * @return the full text_ last run finished
   */
  public static Calendar getFullText_LastRunFinished()
  {
    String val = getString(FULLTEXT_LAST_RUN_FINISHED, null);
    return val == null ? null : stringToCalendar(val);
  }

  /**
   * Sets the full text_ last run finished.
   * 
   * @param cal
   *          the cal
   */
  public static void setFullText_LastRunFinished(final Calendar cal)
  {
    String calStr = calendarToString(cal);
    setString(FULLTEXT_LAST_RUN_FINISHED, calStr);
  }

  /**
   * String to calendar.
   * 
   * @param val
   *          the val
   * @return the calendar
   */
  private static Calendar stringToCalendar(String val)
  {
    if (val == null)
    {
      return null;
    }

    try
    {
      // A new SimpleDateFormat is built on each call because the class is not thread-safe and
      // these static methods can run concurrently.
      Calendar tempCal = Calendar.getInstance();

      // This pattern must stay identical to the one in calendarToString, or stored times stop
      // parsing. It is a two-digit month, day and four-digit year, then 24-hour time with
      // milliseconds after a final colon.
      SimpleDateFormat aFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

      // Parsing and formatting both use the JVM default time zone. A stored value reads back as
      // the same instant only while that zone is unchanged.
      tempCal.setTime(aFormat.parse(val));

      return tempCal;
    }
    catch (Exception e)
    {
      // Any parse failure is reported as null, which callers cannot tell apart from a run that was
      // never recorded.
      return null;
    }
  }

  /**
   * Calendar to String.
   * 
   * @param cal
   *          the cal
   * @return the string
   */
  private static String calendarToString(Calendar cal)
  {
    if (cal == null)
    {
      return null;
    }

    SimpleDateFormat aDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

    // The Timestamp keeps the full millisecond value, which the SSS field then writes out.
    Timestamp theDate = new Timestamp(cal.getTime().getTime());

    String strTemp = aDate.format(theDate);

    return strTemp;

  }

  /**
   * getContentCollectionViewEnabled boolean to disable content collections
   * 
   * @return true or false
   */
  public static boolean getContentCollectionViewEnabled()
  {
    // The default is true, so the view stays on until false is explicitly stored.
    return getBoolean(CONTENT_COLLECTION_VIEW_ENABLED, true);
  }

  /**
   * setContentCollectionViewEnabled boolean to disable content collections
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setContentCollectionViewEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_COLLECTION_VIEW_ENABLED, boolvalue);
    // Only this setter and setContentSystemEnabled notify listeners. Every other setter in this
    // class writes to the registry without telling anyone.
    notifyEventListeners();
  }

  /**
   * setContentCollectionViewEnabled boolen to disable the contetn collections.
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentCollectionViewEnabled(String stringvalue)
  {
    // Boolean.valueOf gives true only for "true" in any letter case, and false for null or any
    // other text. Going through the boolean overload keeps the listener notification.
    setContentCollectionViewEnabled(Boolean.valueOf(stringvalue).booleanValue());
  }

  /**
   * getCopyEReservesLinkCheckEnabled boolean to disable copy in content collection.
   * 
   * @return true or false
   */
  public static boolean getCopyEReservesLinkCheckEnabled()
  {
    return getBoolean(COPY_ERESERVES_LINK_CHECK_ENABLED, false);
  }

  /**
   * setCopyEReservesLinkCheckEnabled boolean to disable copy in content collection.
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setCopyEReservesLinkCheckEnabled(boolean boolvalue)
  {
    setBoolean(COPY_ERESERVES_LINK_CHECK_ENABLED, boolvalue);
  }

  /**
   * setCopyEReservesLinkCheckEnabled boolen to disable copy to eResever.
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setCopyEReservesLinkCheckEnabled(String stringvalue)
  {
    // The Boolean is auto-unboxed. Only "true" in any case gives true, and listeners are not
    // notified.
    setBoolean(COPY_ERESERVES_LINK_CHECK_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * Gets the build version
   * 
   * @return the build version
   */
  public static String getBuildVersion()
  {
    // With no stored entry this returns null, because no default is supplied.
    return getString(BUILD_VERSION, null);
  }

  /**
   * Gets the latest CS Schema Version
   * 
   * @return the latest CS Schema Version
   */
  public static String getSchemaVersion()
  {
    return getString(SCHEMA_VERSION, null);
  }

  /**
   * Gets the install date
   * 
   * @return the install date
   */
  public static String getInstallDate()
  {
    // When no install date is stored, a localized "unavailable" text is returned instead.
    String strDefaultInstallDate = getBundleManager().getBundle("cs_common").getString("status.unavailable");
    return getString(INSTALL_DATE, strDefaultInstallDate);
  }

  /**
   * getAuthUsePersistantCookies boolean to set the pesistant cookies for the authorization
   * 
   * @return true or false
   */
  public static boolean getAuthUsePersistantCookies()
  {
    return getBoolean(AUTH_USE_PERSIST_COOKIES, false);
  }

  /**
   * setAuthUsePersistantCookies boolean to set the pesistant cookies for the authorization
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setAuthUsePersistantCookies(boolean boolvalue)
  {
    setBoolean(AUTH_USE_PERSIST_COOKIES, boolvalue);
  }

  /**
   * setAuthUsePersistantCookies boolen to set the pesistant cookies for the authorization.
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setAuthUsePersistantCookies(String stringvalue)
  {
    setBoolean(AUTH_USE_PERSIST_COOKIES, Boolean.valueOf(stringvalue));
  }

  /**
   * getContentMenuExpandCollapseAvail boolean to set the option for expand/collapse avail
   * 
   * @return true or false
   */
  public static boolean getContentMenuExpandCollapseAvail()
  {
    return getBoolean(CONTENTMENU_EXPANDCOLLAPSE_AVAIL, false);
  }

  /**
   * setContentMenuExpandCollapseAvail boolean to set the option for expand collapse avail
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setContentMenuExpandCollapseAvail(boolean boolvalue)
  {
    setBoolean(CONTENTMENU_EXPANDCOLLAPSE_AVAIL, boolvalue);
  }

  /**
   * setContentMenuExpandCollapseAvail boolen to set the expand/collapse avail.
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentMenuExpandCollapseAvail(String stringvalue)
  {
    setBoolean(CONTENTMENU_EXPANDCOLLAPSE_AVAIL, Boolean.valueOf(stringvalue));
  }

  /**
   * getCustomMetadataDisplayName gets the current locale string for the custom meta data
   * 
   * @return the custom meta data displayname
   */
  public static String getCustomMetadataDisplayName()
  {
    BbResourceBundle metadataBundle = getBundleManager().getBundle("cs_metadata");
    // The bundle default is looked up on every call, whether or not a stored name exists.
    return getString(CUSTOMMETADATA_DISPLAYNAME, metadataBundle.getString("metadata.custom.name"));
  }

  /**
   * setCustomMetadataDisplayName string to change the default value to a custom display name
   * 
   * @param stringvalue
   *          - custom name to replace the default
   */
  public static void setCustomMetadataDisplayName(String stringvalue)
  {
    BbResourceBundle metadataBundle = getBundleManager().getBundle("cs_metadata");
    if (stringvalue == null)
    {
      // A null argument stores the bundle's default text rather than clearing the entry. Readers
      // then get that fixed stored text instead of a fresh bundle lookup.
      stringvalue = metadataBundle.getString("metadata.custom.name");
    }
    setString(CUSTOMMETADATA_DISPLAYNAME, stringvalue);
  }

  /**
   * getCustomMetadataNameSpace string. to change the default metadata namespace
   * 
   * @return customnamespace - a namespace
   */
  public static String getCustomMetadataNameSpace()
  {
    BbResourceBundle metadataBundle = getBundleManager().getBundle("cs_metadata");
    return getString(CUSTOMMETADATA_NAMESPACE, metadataBundle.getString("metadata.custom.default.namespace"));
  }

  /**
   * setCustomMetadataNameSpace string. to change the default metadata namespace
   * 
   * @param stringvalue
   *          - new custom namespace
   */
  public static void setCustomMetadataNameSpace(String stringvalue)
  {
    BbResourceBundle metadataBundle = getBundleManager().getBundle("cs_metadata");
    if (stringvalue == null)
    {
      // A null argument stores the bundle's default namespace, fixed at save time, rather than
      // clearing the entry.
      stringvalue = metadataBundle.getString("metadata.custom.default.namespace");
    }
    setString(CUSTOMMETADATA_NAMESPACE, stringvalue);
  }

  /**
   * getContentListPageRecords integer to set the number of records to display on the content list
   * 
   * @return setting
   */
  public static String getContentListPageRecords()
  {
    // The value is stored and returned as text, so callers parse the default "25" themselves.
    return getString(CONTENTLIST_PAGERECORDS, "25");
  }

  /**
   * setContentListPageRecords integer to set the number of records to display on the content list
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentListPageRecords(String stringvalue)
  {
    setString(CONTENTLIST_PAGERECORDS, stringvalue);
  }

  /**
   * getContentMetadataEnabled string. to enable the CS enhanced metadata fields
   * 
   * @return true or false
   */
  public static boolean getContentMetadataEnabled()
  {
    // This flag is stored under the author-metadata key and defaults to false when nothing is
    // stored.
    return getBoolean(CONTENT_METADATA_AUTHOR_ENABLED, false);
  }

  /**
   * setContentMetadataEnabled string. to enable the CS enhanced metadata fields
   * 
   * @param boolvalue
   *          the boolvalue
   */
  public static void setContentMetadataEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_METADATA_AUTHOR_ENABLED, boolvalue);
  }

  /**
   * setContentMetadataEnabled string. to enable the CS enhanced metadata fields
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentMetadataEnabled(String stringvalue)
  {
    setBoolean(CONTENT_METADATA_AUTHOR_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * Get the value of content metadata general enabled.
   * 
   * @return the content metadata general enabled
   */
  public static boolean getContentMetadataGeneralEnabled()
  {
    return getBoolean(CONTENT_METADATA_GENERAL_ENABLED, true);
  }

  /**
   * Set the value of content metadata general enabled.
   * 
   * @param boolvalue
   *          the new content metadata general enabled
   */
  public static void setContentMetadataGeneralEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_METADATA_GENERAL_ENABLED, boolvalue);
  }

  /**
   * Set the value of content metadata general enabled.
   * 
   * @param stringvalue
   *          the new content metadata general enabled
   */
  public static void setContentMetadataGeneralEnabled(String stringvalue)
  {
    setBoolean(CONTENT_METADATA_GENERAL_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * Get the value of content metadata ims enabled.
   * 
   * @return the content metadata ims enabled
   */
  public static boolean getContentMetadataIMSEnabled()
  {
    return getBoolean(CONTENT_METADATA_IMS_ENABLED, true);
  }

  /**
   * Set the value of content metadata ims enabled.
   * 
   * @param boolvalue
   *          the new content metadata ims enabled
   */
  public static void setContentMetadataIMSEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_METADATA_IMS_ENABLED, boolvalue);
  }

  /**
   * Set the value of content metadata ims enabled.
   * 
   * @param stringvalue
   *          the new content metadata ims enabled
   */
  public static void setContentMetadataIMSEnabled(String stringvalue)
  {
    setBoolean(CONTENT_METADATA_IMS_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * Get the value of content metadata dublin core enabled.
   * 
   * @return the content metadata dublin core enabled
   */
  public static boolean getContentMetadataDublinCoreEnabled()
  {
    return getBoolean(CONTENT_METADATA_DUBLINCORE_ENABLED, true);
  }

  /**
   * Set the value of content metadata dublin core enabled.
   * 
   * @param boolvalue
   *          the new content metadata dublin core enabled
   */
  public static void setContentMetadataDublinCoreEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_METADATA_DUBLINCORE_ENABLED, boolvalue);
  }

  /**
   * Set the value of content metadata dublin core enabled.
   * 
   * @param stringvalue
   *          the new content metadata dublin core enabled
   */
  public static void setContentMetadataDublinCoreEnabled(String stringvalue)
  {
    setBoolean(CONTENT_METADATA_DUBLINCORE_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * Get the value of content metadata custom enabled.
   * 
   * @return the content metadata custom enabled
   */
  public static boolean getContentMetadataCustomEnabled()
  {
    return getBoolean(CONTENT_METADATA_CUSTOM_ENABLED, true);
  }

  /**
   * Set the value of content metadata custom enabled.
   * 
   * @param boolvalue
   *          the new content metadata custom enabled
   */
  public static void setContentMetadataCustomEnabled(boolean boolvalue)
  {
    setBoolean(CONTENT_METADATA_CUSTOM_ENABLED, boolvalue);
  }

  /**
   * Set the value of content metadata custom enabled.
   * 
   * @param stringvalue
   *          the new content metadata custom enabled
   */
  public static void setContentMetadataCustomEnabled(String stringvalue)
  {
    setBoolean(CONTENT_METADATA_CUSTOM_ENABLED, Boolean.valueOf(stringvalue));
  }

  /**
   * getContentMenuRefreshAvail boolean to set the option for the content menu refresh avaialable
   * 
   * @return true or false
   */
  public static boolean getContentMenuRefreshAvail()
  {
    return getBoolean(CONTENTMENU_REFRESH_AVAIL, true);
  }

  /**
   * setContentMenuRefreshAvail boolean to set the option for the content menu refresh avaialable
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setContentMenuRefreshAvail(boolean boolvalue)
  {
    setBoolean(CONTENTMENU_REFRESH_AVAIL, boolvalue);
  }

  /**
   * setContentMenuRefreshAvail boolean to set the option for the content menu refresh avaialable
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentMenuRefreshAvail(String stringvalue)
  {
    setBoolean(CONTENTMENU_REFRESH_AVAIL, Boolean.valueOf(stringvalue));
  }

  /**
   * getContentMenuView - set the view option for the menu in CS UI.
   * 
   * @return setting
   */
  public static String getContentMenuView()
  {
    // CSUserRegConfig.getUIMode compares this setting against the literals "both-shortcut" and
    // "both-folder". Renaming either value changes how per-user modes are seeded.
    return getString(CONTENTMENU_VIEW, "both-shortcut");
  }

  /**
   * setContentMenuView to set the viewing option for the UI using a string.
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setContentMenuView(String stringvalue)
  {
    setString(CONTENTMENU_VIEW, stringvalue);
  }

  /**
   * getCourseFileMaxSize string. to change the default value of the file max size for a course
   * 
   * @return filesize string
   */
  public static String getCourseFileMaxSize()
  {
    // The default "-1" is the same text as UNLIMITED_QUOTA.
    return getString(COURSE_FILE_MAX_SIZE, "-1");
  }

  /**
   * setCourseFileMaxSize string. to change the default value of the course file max size
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setCourseFileMaxSize(String stringvalue)
  {
    setString(COURSE_FILE_MAX_SIZE, stringvalue);
  }

  /**
   * getOrgFileMaxSize string. to change the default value of the file max size for an org
   * 
   * @return filesize string
   */
  public static String getOrgFileMaxSize()
  {
    // The default "-1" is the same text as UNLIMITED_QUOTA.
    return getString(ORG_FILE_MAX_SIZE, "-1");
  }

  /**
   * setOrgFileMaxSize string. to change the default value of the org file max size
   * 
   * @param stringvalue
   *          the stringvalue
   */
  public static void setOrgFileMaxSize(String stringvalue)
  {
    setString(ORG_FILE_MAX_SIZE, stringvalue);
  }

  /**
   * getToolAvailLOExtCatalog boolean to enable tool availability of LO catalog
   * 
   * @return true or false
   */
  public static boolean getToolAvailLOExtCatalog()
  {
    return getBoolean(TOOL_AVAIL_EXT_LOCATALOG, false);
  }

  /**
   * setToolAvailLOExtCatalog boolean to enable tool availability of LO catalog
   * 
   * @param boolvalue
   *          true or false
   */
  public static void setToolAvailLOExtCatalog(boolean boolvalue)
  {
    setBoolean(TOOL_AVAIL_EXT_LOCATALOG, boolvalue);
  }

  /**
   * getToolAvailSubmitExtLOCatalog boolean to enable tool availability for submission of content item to LO catalog
   * 
   * @return true or false
   */
  public static boolean getToolAvailSubmitExtLOCatalog()
  {
    return getBoolean(TOOL_AVAIL_SUBMIT_EXT_LOCATALOG, false);
  }

  /**
   * setToolAvailSubmitExtLOCatalog boolean to enable tool availability for submission of content items to LO catalog
   * 
   * @param boolvalue
   *          the boolvalue
   */
  public static void setToolAvailSubmitExtLOCatalog(boolean boolvalue)
  {
    setBoolean(TOOL_AVAIL_SUBMIT_EXT_LOCATALOG, boolvalue);
  }

  /**
   * getPrivacyOptionsRespectUser
   * 
   * @return true or false
   */
  public static boolean getPrivacyOptionsRespectUser()
  {
    return getBoolean(PRIVACY_SETTINGS_RESPECTUSER, true);
  }

  /**
   * setPrivacyOptionsRespectUser
   * 
   * @param boolvalue
   *          the boolvalue
   */
  public static void setPrivacyOptionsRespectUser(boolean boolvalue)
  {
    setBoolean(PRIVACY_SETTINGS_RESPECTUSER, boolvalue);
  }

  /**
   * getHelpURL() to fetch help url for tool
   * 
   * @return url - help url for content system
   */
  public static String getHelpURL()
  {
    final String helpUrl = getBundleManager().getBundle("documentation").getString("documentation.href.cs_manual");
    // This needs a current context with a user, because the help link is resolved separately for
    // each user.
    final ResolverComponent resolver = new UserResolver(ContextManagerFactory.getInstance().getContext().getUser());
    String resolvedHref = StringResolverUtil.getResolvedHref(helpUrl, resolver);
    return resolvedHref;
  }

  /**
   * getBoolean
   * 
   * @param keyname
   *          the keyname
   * @param defaultboolvalue
   *          the defaultboolvalue
   * @return true or false
   */
  private static boolean getBoolean(String keyname, boolean defaultboolvalue)
  {
    // The default applies only when the registry has no entry for the key.
    return SystemRegistryUtil.getBoolean(keyname, defaultboolvalue);
  }

  /**
   * setBoolean stores a boolean value in the system registry
   * 
   * @param keyname
   *          the keyname
   * @param boolvalue
   *          true or false
   */
  private static void setBoolean(String keyname, boolean boolvalue)
  {
    SystemRegistryUtil.setBoolean(keyname, boolvalue);
  }

  /**
   * getString reads a string value from the system registry
   * 
   * @param keyname
   *          the keyname
   * @param defaultvalue
   *          the defaultvalue
   * @return setting
   */
  private static String getString(String keyname, String defaultvalue)
  {
    return SystemRegistryUtil.getString(keyname, defaultvalue);
  }

  /**
   * setString stores a string value in the system registry
   * 
   * @param keyname
   *          the keyname
   * @param strvalue
   *          the strvalue
   */
  private static void setString(String keyname, String strvalue)
  {
    SystemRegistryUtil.setString(keyname, strvalue);
  }

  /**
   * notifyEventListeners
   */
  private static void notifyEventListeners()
  {
    try
    {
      // Listeners are looked up by this extension point id on every call. A lookup
      // PersistenceException becomes unchecked. A runtime exception from one listener skips the
      // rest and reaches the setter after the value has already been saved.
      Collection<ConfigEventListener> eventListeners = ExtensionRegistryFactory.getInstance().getExtensions(
          "blackboard.platform.configEventListener");
      for (ConfigEventListener configEventListener : eventListeners)
      {
        configEventListener.contentSystemSettingsChanged();
      }
    }
    catch (PersistenceException e)
    {
      throw new NestedRuntimeException(e);
    }
  }
}
