/*
 * Stand-in of the course-management server's content-system resource (a file or folder of the content system).
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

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

  /** The ids of the standards, goals or objectives the resource is aligned to (read by the alignment pages). */
  List<String> getAlignments() throws PersistenceException;
}
