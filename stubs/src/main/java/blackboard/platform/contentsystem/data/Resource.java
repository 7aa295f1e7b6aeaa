/*
 * Stand-in of the course-management server's content-system resource (a file or folder of the content system).
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

public interface Resource
{
  DataType DATA_TYPE = new DataType(Resource.class);

  enum Type
  {
    FILE, FOLDER
  }

  Type getType();

  Id getId() throws PersistenceException;

  String getPermanentId();

  String getLocation();

  String getBaseName();

  String getParentPath();

  boolean isValidEntry();
}
