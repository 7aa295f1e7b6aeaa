/*
 * Stand-in of the course-management server's hook through which course copy, import and archive
 * handle the content-system files of a course; the content system implements it.
 */
package blackboard.admin.cxutil;

import blackboard.admin.persist.course.CloneConfig;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.util.Map;
import java.util.Set;

public interface CSFileCopyHandler
{
  enum Operation
  {
    Copy, CopyExact, Import, MoveToCS
  }

  enum ImportFileType
  {
    All, Local
  }

  void copyCourseFiles(String homeDir, String targetDir, Map<String, String> idMap, Course tgtCourse, Course srcCourse,
                       CloneConfig cfg);

  String getCSDir(String rootDir, Course course, Operation operation, Map<String, String> idMap, boolean verifyDir)
    throws FileSystemException;

  String copyCSFileByBridelinIdUrl(String bridelinIdUrl, String homeDir, String csDir, Course targetCourse,
                                   Course srcCourse, boolean copyFiles, Map<String, String> idMap,
                                   String attachedResourceName, CSResultSet resultSet, boolean linkedToCourse,
                                   boolean isCopyFromAdminPanel, Set<String> excludeEntryIds)
    throws Exception;

  String parseVTBEText(String vtbeStr, String homeDir, String csDir, Course targetCourse, Course srcCourse,
                       boolean copyFiles, Map<String, String> idMap, CSResultSet resultSet, boolean linkedToCourse,
                       boolean isCopyFromAdminPanel, Set<String> excludeEntryIds)
    throws Exception;

  void updateCSLinks(Id srcCourseId, Id destCourseId, DataType parentDataType, Map<String, String> parentIdMap,
                     Map<String, String> resIdMap)
    throws PersistenceException;
}
