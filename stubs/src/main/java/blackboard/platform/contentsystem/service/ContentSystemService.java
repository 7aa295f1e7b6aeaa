/*
 * Stand-in of the course-management server's content-system service: started once by the server, it hands
 * out the content system's managers.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.manager.SecurityManager;

public interface ContentSystemService
{
  void serviceInit(ConfigurationService config);

  void serviceStartup();

  DocumentManager getDocumentManager();

  SecurityManager getSecurityManager();

  NavigationManager getNavigationManager();

  MetadataManager getMetadataManager();

  SearchManager getSearchManager();

  BookmarkManager getBookmarkManager();

  ArtifactDocumentManager getArtifactDocumentManager();

  boolean isContentSystemEnabled();
}
