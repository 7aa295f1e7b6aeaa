/*
 * Stand-in of the course-management server's registration of the links from course objects to the
 * content-system files recorded in CSResultSets.
 */
package blackboard.admin.cxutil;

import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.util.List;

public class CSResourceStatusMap
{
  /** Registers a public resource link for each resource whose course object is known. */
  public static void registerLinks(List<CSResource> resources)
  {
    if (resources == null || resources.isEmpty())
    {
      return;
    }
    DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    for (CSResource resource : resources)
    {
      if (Id.isValidPkId(resource.getParentId()) && resource.getResourceId() != null)
      {
        docMgr.registerResourceLink(resource.getCourseId(), resource.getParentId(), resource.getResourceId(),
                                    ICSResourceLink.StorageType.PUBLIC);
      }
    }
  }
}
