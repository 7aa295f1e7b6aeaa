/*
 * Stand-in of the course-management server's parsed content-system URL (permanent id, version, link parent).
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

public interface ResourceURL
{
  String getPermanentId();

  int getVersion();

  String getLocation();

  Id getParentId();

  String getLinkResourceId();

  int getLinkResourceVersion();
}
