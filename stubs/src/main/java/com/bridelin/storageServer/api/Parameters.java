// Stand-in of the Bridelin storage server: its parameters, read from the bridelin.* settings once
// AdminUtil.loadParameters has run.
package com.bridelin.storageServer.api;

import blackboard.platform.config.ConfigurationServiceFactory;

import com.bridelin.storageServer.admin.api.Parameter;

public class Parameters
{
  /** The global parameter naming the folder of the full-text index. */
  public static final String INDEX_LOCATION = "bridelin.indexLocation";

  private static volatile boolean _ready;

  /** Marks the parameters as loaded (done by AdminUtil.loadParameters). */
  public static void setReady(boolean ready)
  {
    _ready = ready;
  }

  public static boolean isReady()
  {
    return _ready;
  }

  private static String get(String key, String defaultValue)
  {
    return ConfigurationServiceFactory.getInstance().getBbProperty(key, defaultValue);
  }

  /** A global parameter; its value is the setting of that name. */
  public static Parameter getGlobalParameter(String name)
  {
    String defaultValue = INDEX_LOCATION.equals(name) ? "data/index" : null;
    return new Parameter(get(name, defaultValue));
  }

  public static String getDefaultLanguage()
  {
    return get("bridelin.defaultLanguage", "en_US");
  }

  public static String getDefaultTimezone()
  {
    return get("bridelin.defaultTimezone", "GMT");
  }

  /** How the root directory is listed (0: everything; 1 and 2: the readable top-level directories only). */
  public static int getRootViewState()
  {
    return Integer.parseInt(get("bridelin.rootViewState", "0").trim());
  }

  /** How many entries a transaction changes before it is committed in batch operations. */
  public static int getTransactionChangedEntryLimit()
  {
    return Integer.parseInt(get("bridelin.transactionChangedEntryLimit", "1000").trim());
  }

  /** "true" when a new trash can gets the permissions of its directory. */
  public static String getTrashAutoAddPermissions()
  {
    return get("bridelin.trashAutoAddPermissions", "true");
  }

  public static boolean isWebUIEnabled()
  {
    return Boolean.valueOf(get("bridelin.webUIEnabled", "true").trim()).booleanValue();
  }

  /** The class of the content (full-text) search. */
  public static String getContentSearchClass()
  {
    return get("bridelin.contentSearchClass", null);
  }

  /** The folder the virus scanners copy the files they fix into. */
  public static String getCopyingCommandLineVirusScannerDirectory()
  {
    return get("bridelin.virusScannerDirectory", "data/virusscan");
  }
}
