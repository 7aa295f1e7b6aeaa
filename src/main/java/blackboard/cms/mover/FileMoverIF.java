/*
 * Defines the contract that CSFileMover uses to run a file mover against one course and read back
 * its context; EXTENSION_POINT names the extension point under which such movers are registered.
 */
package blackboard.cms.mover;

import blackboard.data.course.Course;

import java.io.File;
import java.util.Map;
import java.util.Set;

public interface FileMoverIF
{
  static final String EXTENSION_POINT = "blackboard.bridelin.fileMover";
  public void execute(CSFileMover fileMover, Course course, String csDir, Map<String, String> idMap) throws Exception;
  public Course getCourse();
  public String getCsDir();
  public Map<String, String> getIdMap();
  public Set<String> getEmbeddedFilesWithAllCourseUserPermission();
  public File getPpgCourseConversionDir();
  public File getCourseDir();
}
