/*
 * Stand-in of the course-management server's artifact manager of the content system (HTML fragments
 * stored as files and embedded in content).
 */
package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.filesystem.FileSystemException;

import java.util.List;

public interface ArtifactDocumentManager
{
  boolean isContentArtifactEnabled();

  boolean isContentArtifactDiscoveryEnabled();

  String getArtifactTextForLearningObject(String strContent, boolean bDetailed) throws FileSystemException;

  ArtifactFile getArtifactContentForLearningObject(String strContent, boolean bDetailed, String parentId)
    throws FileSystemException;

  String getContentForLearningObject(String strToolContent, boolean bDetailed) throws FileSystemException;

  String saveArtifactForTools(ArtifactFile artifact) throws FileSystemException;

  String saveArtifactForTools(String name, String path, String type, String content, boolean overwriteIfSameName,
                              String entryId)
    throws FileSystemException;

  boolean getIsStoredAsArtifact(String strContent);

  ArtifactFile populateArtifactFile(String name, String path, String type, String content,
                                    boolean overwriteIfSameName, String entryId);

  List<SimpleCSItem> getContentArtifactsByType(String strArtifactType) throws Exception;

  ArtifactFile getFormattedArtifactById(String strEntryId, boolean bDetailed) throws FileSystemException;

  String getResolvedFileContent(String strFilePath) throws FileSystemException;

  String getResolvedFileContent(String strContent, String strFileId) throws FileSystemException;

  String getMetadataAttributesContent(String strContent) throws FileSystemException;
}
