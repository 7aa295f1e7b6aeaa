/*
 * Stand-in of the course-management server's extended content-system service.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;

public interface ContentSystemServiceEx extends ContentSystemService
{
  DocumentManagerEx getDocumentManagerEx();

  PrivateDocumentManager getPrivateDocumentManager();

  SecurityManagerEx getSecurityManagerEx();

  boolean isFileManagerAvailableToUser();

  boolean canSaveArtifactFiles();
}
