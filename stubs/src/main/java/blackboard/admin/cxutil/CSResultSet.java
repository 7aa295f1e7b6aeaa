/*
 * Stand-in of the course-management server's collector of the content-system files handled for one
 * course object, by outcome.
 */
package blackboard.admin.cxutil;

import blackboard.persist.Id;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSResultSet
{
  private final Id _courseId;
  private final Id _parentId;
  private final Map<CSResource.CSStatus, Map<String, CSResource>> _results =
      new EnumMap<CSResource.CSStatus, Map<String, CSResource>>(CSResource.CSStatus.class);
  private boolean _diskQuotaErrorThrown;

  /** The title and the bundle key of the kind of course object only serve the host's reports. */
  public CSResultSet(Id courseId, Id parentId, String parentTitle, String componentKey)
  {
    _courseId = courseId;
    _parentId = parentId;
  }

  /** Records a file by its content-system id; a later record of the same id replaces the earlier. */
  public void addCSResource(String resourceId, String name, CSResource.CSStatus status)
  {
    for (Map<String, CSResource> map : _results.values())
    {
      map.remove(resourceId);
    }
    Map<String, CSResource> map = _results.get(status);
    if (map == null)
    {
      map = new LinkedHashMap<String, CSResource>();
      _results.put(status, map);
    }
    map.put(resourceId, new CSResource(_courseId, _parentId, resourceId));
  }

  public Map<CSResource.CSStatus, Map<String, CSResource>> getResultMap()
  {
    return _results;
  }

  public boolean hasLinkStatusData()
  {
    for (Map<String, CSResource> map : _results.values())
    {
      if (!map.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  public void setDiskQuotaErrorThrown()
  {
    _diskQuotaErrorThrown = true;
  }

  public boolean wasDiskQuotaErrorThrown()
  {
    return _diskQuotaErrorThrown;
  }
}
