/*
 * Stands for the bookmark listing page as a home page, chosen when the bookmark id equals
 * BOOKMARK_LISTING_PAGE_ID. It carries no id, and its display value and its state are both the
 * localized label.
 */
package blackboard.cms.personalsettings;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Special instance let us re-create the original Bookmark List entry
 */
class BookmarkListingsCSHomePage extends CSHomePage
{

  @Override
  public String getRegistryValue()
  {
    // After the trailing colon there is nothing to split off in createFromRegistrySetting, and its
    // listing branch never reads a second element.
    return CSHOME_PAGE_TYPE.BOOKMARK_LISTING_PAGE.toString()+":";
  }

  @Override
  public String getDisplayValue()
  {
   return getResourceString("personalsettings.pickmultiple.bookmarkslistingpage");
  }

  @Override
  public CSHOME_PAGE_TYPE getHomePageType()
  {
    return CSHOME_PAGE_TYPE.BOOKMARK_LISTING_PAGE;
  }

  public String getId()
  {
    return "";
  }

  public String constructHomePageState(String id, String displayValue)
  {
    return displayValue;
  }
  
  
  private String getResourceString(String resourceKey)
  {
    BundleManager bundleManager = BundleManagerFactory.getInstance();
    BbResourceBundle commonBundle = bundleManager.getBundle(BUNDLE_NAME);
    return commonBundle.getString(resourceKey);
  }

  private static final String BUNDLE_NAME = "cs_personalsettings";

}
