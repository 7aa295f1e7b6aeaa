/*
 * Shared base for the course-derived group principals. It supplies null members, an untranslated
 * display name, a principal ID built from getPrincipalPrefix plus getID, a fallback implementation
 * class name and a servlet URL for the group. Subclasses supply the prefix, the raw ID, the
 * identifier and the title. The three course classes also override getPrincipalID with their own
 * parseable formats.
 */
package blackboard.cms.bridelin.impl;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.GroupBase;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.util.api.ServletUtil;

/**
 * A base class for querying target BlackboardPrincipal objects.
 *
 * @see BlackboardCourseRoleGroup
 * @see BlackboardCourseGroup
 */
public abstract class BaseGroup extends GroupBase
{
  
  /**
   * Stubbed.
   *
   * @return null
   */
  public Principal[] getMembers()
    throws BridelinException
  {
    return null;
  }

  /**
   * Returns the untranslated display name.
   *
   */
  @Override
  public String getTranslatedDisplayName(String p_languageCode)
      throws BridelinException
  {
    return getDisplayName();
  }

  /**
   * Build the [bridelin-derived] group principal ID based on specified Bb
   * data objects.
   *
   */
  @Override
  public String getPrincipalID()
    throws PlugInException
  {
    // For example, prefix "G:CG:" and ID "BIO101" give "G:CG:BIO101".
    return getPrincipalPrefix()+getID();
  }
  
  /**
   * The raw overridable ID.
   *
   */
  abstract public String getID();

  @Override
  public String getPrincipalImplName()
      throws BridelinException
  {
    String l_return = super.getPrincipalImplName();
    if (l_return == null)
    {
      // When the superclass has no implementation name, BlackboardPrincipalMgr is named as the
      // class that handles these principals.
      l_return = BlackboardPrincipalMgr.class.getName();
    }
    return l_return;
  }

  /**
   * Return a url for this group
   *
   */
  public String getPrincipalURL(BridelinServletContext p_context)
    throws BridelinException
  {
    ContextConfigData l_config =
      p_context.getContextConfigData();

    WebApplicationModule l_app =
        WebApplicationManager.getWebApplicationModuleFromContextConfig(l_config);

    // Only the path after the host goes through string2HttpSafe. That path is the module's servlet
    // prefix, "bb", the groups segment and the full principal ID, so any colons in the ID end up
    // in the URL path.
    String l_url = ServletUtil.getCommonHost(null, p_context) + ServletUtil.string2HttpSafe(
      l_app.getPrincipalServletOutPrefix()
        + "/" + "bb"
        + "/" + BlackboardPrincipalMgr.getGroupsURLSegment()
        + "/" + getPrincipalID());
    return l_url;
  }

  abstract protected String getPrincipalPrefix();
  abstract public String getIdentifier();
  abstract public String getDisplayTitle();
}
