// Stand-in of the Bridelin storage server: base of the principal-manager plug-in (setting bridelin.principalManager).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.PropertyID;

import java.util.ArrayList;
import java.util.List;

public abstract class PrincipalManagerBase
{
  /** The display name of a principal (a searchable property). */
  protected PropertyID m_displayNamePropID = new PropertyID("DAV:", "displayname");

  /** The user id of a principal (a searchable property). */
  protected PropertyID m_userPropID = new PropertyID("urn:bridelin:principals", "user-id");

  public abstract UserBase findUser(String principalID) throws BridelinException;

  public abstract UserBase findUser(String userID, String location) throws BridelinException;

  public abstract UserBase getUnauthenticatedPrincipal();

  /** The store keeps no groups of its own: plug-ins supply them. */
  public GroupBase findGroupBase(String principalID) throws BridelinException
  {
    return null;
  }

  /** True when a search key consists of wildcards only ("*" or "%"), i.e. matches everything. */
  protected static boolean isWildcard(String key)
  {
    return key != null && key.length() > 0 && key.replace("*", "").replace("%", "").length() == 0;
  }

  /** The non-empty segments of a relative URL. */
  protected static String[] tokenizeURL(String url)
  {
    List<String> segments = new ArrayList<String>();
    if (url != null)
    {
      for (String segment : url.split("/"))
      {
        if (segment.length() > 0)
        {
          segments.add(segment);
        }
      }
    }
    return segments.toArray(new String[segments.size()]);
  }
}
