/*
 * Stand-in of the course-management server's content item loader: reads course_contents.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.Folder;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.CourseTocDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentDbLoaderImpl extends NewBaseDbLoader<Content> implements ContentDbLoader
{
  public Content loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  private Content loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  public List<Content> loadChildren(Id parentId) throws KeyNotFoundException, PersistenceException
  {
    return loadChildren(parentId, null);
  }

  private List<Content> loadChildren(Id parentId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentDbMap.MAP);
    query.addWhere("ParentId", parentId);
    query.addOrderBy("Position");
    query.addOrderBy("id");
    return loadList(query, con);
  }

  public Content loadByTocId(Id tocId, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    CourseToc toc = CourseTocDbLoader.Default.getInstance().loadById(tocId);
    Content root = loadById(toc.getContentId(), con);
    if (heavy)
    {
      addDescendants(root, con);
    }
    return root;
  }

  private void addDescendants(Content content, Connection con) throws PersistenceException
  {
    if (content instanceof Folder)
    {
      Folder folder = (Folder) content;
      folder.getChildren().clear();
      for (Content child : loadChildren(folder.getId(), con))
      {
        folder.getChildren().add(child);
        addDescendants(child, con);
      }
    }
  }

  public List<Content> loadContentPath(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadPath(contentId, null);
  }

  private List<Content> loadPath(Id contentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    List<Content> path = new ArrayList<Content>();
    for (Id id = contentId; Id.isValid(id);)
    {
      Content content = loadById(id, con);
      path.add(content);
      id = content.getParentId();
    }
    Collections.reverse(path);
    return path;
  }

  /**
   * This stub ignores userId and sets each status from the item's own availability flag, unlike
   * the server, which judges availability for the given user.
   */
  public List<Content> loadPathAndStatus(Id contentId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    List<Content> path = loadPath(contentId, con);
    for (Content content : path)
    {
      content.setContentStatus(new ContentStatus(content.getIsAvailable()));
    }
    return path;
  }
}
