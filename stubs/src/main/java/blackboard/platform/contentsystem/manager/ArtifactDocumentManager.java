/*
 * Stand-in of the course-management server's artifact manager of the content system (HTML fragments
 * stored as files and embedded in content).
 */
package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.filesystem.FileSystemException;

import java.util.List;

public interface ArtifactDocumentManager
{
  boolean isContentArtifactEnabled();

  String getArtifactTextForLearningObject(String strContent, boolean bDetailed) throws FileSystemException;

  String saveArtifactForTools(String name, String path, String type, String content, boolean overwriteIfSameName,
                              String entryId)
    throws FileSystemException;

  boolean getIsStoredAsArtifact(String strContent);

  List<SimpleCSItem> getContentArtifactsByType(String strArtifactType) throws Exception;
}
