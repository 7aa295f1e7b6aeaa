package com.bridelin.webui;

import blackboard.util.StringUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Utility method that returns an icon image name based on the full mime type (type/subtype) for the mime type passed. Icon image
 * names are defined in a properties file using "type/subtype" as keys for the property.
 * 
 *
 */
public class WebuiIcon
{
  public static String getIcon(String p_fulltype, boolean bhasLocks)
  {
    return getIcon(p_fulltype, bhasLocks, IconSize.StandardSmall);
  }

  public static String getIcon(String p_fulltype, boolean bhasLocks, IconSize iconSize)
  {
    // Base names are the small "_ia.png" form. "filetype_document_ia.png" becomes "_lg.png" for
    // large, "_bg.png" for thumbnails and "_locked_ia.png" when locked and small.
    String theIcon = getIcon(p_fulltype);
    String strFinalIcon = "";
    String strTempIcon = "";

    if (iconSize == IconSize.StandardLarge)
    {
      strTempIcon = StringUtil.replace(theIcon, "ia.png", "lg.png");
    }
    else if (iconSize == IconSize.Thumbview)
    {
      strTempIcon = StringUtil.replace(theIcon, "ia.png", "bg.png");
    }
    else
    {
      strTempIcon = theIcon;
    }

    // The lock replacement works on the size-adjusted name, so each branch matches the suffix
    // produced above.
    if (bhasLocks)
    {
      if (iconSize == IconSize.StandardLarge)
      {
        strFinalIcon = StringUtil.replace(strTempIcon, "lg.png", "locked_lg.png");
      }
      else if (iconSize == IconSize.Thumbview)
      {
        strFinalIcon = StringUtil.replace(strTempIcon, "bg.png", "locked_bg.png");
      }
      else
      {
        strFinalIcon = StringUtil.replace(strTempIcon, "ia.png", "locked_ia.png");
      }
    }
    else
    {
      strFinalIcon = strTempIcon;
    }

    // don't want empty icon path
    if (strFinalIcon == null)
    {
      strFinalIcon = theIcon;
    }

    return strFinalIcon;
  }

  public static String getIcon(String p_fulltype)
  {
    // Keys were lowercased at load, so lookup ignores case. A null type throws
    // NullPointerException.
    p_fulltype = p_fulltype.toLowerCase();
    // First check to make sure we've been initialized, if not then do it
    if (m_icons == null)
    {
      initialize();
    }
    // Now, try to look up the full mime type in question, and see if we have an exact match
    String l_icon = m_icons.get(p_fulltype);
    if (l_icon != null)
      return l_icon;
    // No? then fall back to the icon for the whole category, and finally to the */* default icon.
    int l_slash = p_fulltype.indexOf("/");
    String l_category;
    if (l_slash > 0 && l_slash < p_fulltype.length() - 1)
      l_category = p_fulltype.substring(0, l_slash);
    else
      l_category = p_fulltype;
    l_icon = m_icons.get(l_category + "/*");
    if (l_icon != null)
      return l_icon;
    l_icon = m_icons.get("*/*");

    return l_icon;
  }

  public static int getIconWidth()
  {
    // Width and height are only read from the bundle during initialize, so it must run before they
    // are returned. Otherwise the 24 defaults could be returned too early.
    if (m_icons == null)
      initialize();
    return m_iconWidth;
  }

  public static int getIconHeight()
  {
    if (m_icons == null)
      initialize();
    return m_iconHeight;
  }

  /**
   * This is read without a lock. initialize rechecks under synchronization and assigns the map
   * only once it is complete.
   */
  private static volatile Map<String, String> m_icons;

  private static int m_iconWidth = 24;

  private static int m_iconHeight = 24;

  private static final String m_defaultIcon = "filetype_document_ia.png";

  /*
   * Load the icons from our Icon.properties file.
   */
  private static synchronized void initialize()
  {
    if (m_icons != null)
      return;
    Map<String, String> l_icons = new HashMap<String, String>();
    try
    {
      // Load the icon.properties properties file
      PropertyResourceBundle l_bundle = (PropertyResourceBundle) ResourceBundle.getBundle("com.bridelin.webui.Icon");
      Enumeration<String> l_keys = l_bundle.getKeys();
      // put each entry into the map, with some massaging
      while (l_keys.hasMoreElements())
      {
        String l_type = l_keys.nextElement();
        String l_icon = l_bundle.getString(l_type);
        // Only keys with a slash after the first character are mime entries. Other keys are
        // ignored unless they are the size settings.
        if (l_type.indexOf("/") > 0)
        {
          l_icons.put(l_type.trim().toLowerCase(), l_icon.trim());
        }
        else if (l_type.trim().equals("ICON_WIDTH"))
        {
          m_iconWidth = Integer.parseInt(l_icon);
        }
        else if (l_type.trim().equals("ICON_HEIGHT"))
        {
          m_iconHeight = Integer.parseInt(l_icon);
        }
      }
    }
    catch (Exception e)
    {
      // If the properties file or the bundle is not found
      l_icons.put("*/*", m_defaultIcon);
    }
    // Assigning the volatile last also publishes the width and height written before it.
    m_icons = l_icons;
  }

  public enum IconSize
  {
    StandardSmall,
    StandardLarge,
    Thumbview
  }
}
