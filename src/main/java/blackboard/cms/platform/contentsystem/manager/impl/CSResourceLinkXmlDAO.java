/*
 * Binds the inherited SimpleXmlDAO behaviour to CSResourceLink by passing that class to the
 * superclass constructor, adding no members.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.persist.dao.impl.SimpleXmlDAO;

public class CSResourceLinkXmlDAO extends SimpleXmlDAO<CSResourceLink>
{
  public CSResourceLinkXmlDAO()
  {
    super(CSResourceLink.class);
  }

}
