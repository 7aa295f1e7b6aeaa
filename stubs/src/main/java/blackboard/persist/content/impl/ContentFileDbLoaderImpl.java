/*
 * Stand-in of the course-management server's loader of content files: reads files, with their child
 * files (files.parent_pk1) and registries (file_registry) when heavy.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.data.content.ContentFile;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.impl.FileRegistryEntryDbMap;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ContentFileDbLoaderImpl extends NewBaseDbLoader<ContentFile> implements ContentFileDbLoader
{
  public ContentFile loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentFileDbMap.MAP);
    query.addWhere("id", id);
    ContentFile file = loadObject(query, null);
    fill(file, null);
    return file;
  }

  public List<ContentFile> loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(contentId, null, false, false);
  }

  public List<ContentFile> loadByContentId(Id contentId, Connection con, boolean heavy, boolean parentFilesOnly)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentFileDbMap.MAP, "f");
    query.addWhere("ContentId", contentId);
    query.addOrderBy("id");
    List<ContentFile> files = loadList(query, con);
    List<ContentFile> result = new ArrayList<ContentFile>();
    for (ContentFile file : files)
    {
      if (parentFilesOnly && Id.isValid(ChildFileDbLoaderImpl.getInstance().loadById(file.getId(), con).getParentId()))
      {
        continue;
      }
      if (heavy)
      {
        fill(file, con);
      }
      result.add(file);
    }
    return result;
  }

  public List<ContentFile> loadByCourseIdAndContentHandler(Id courseId, ContentHandlerInfo handler)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(ContentFileDbMap.MAP, "f");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "ContentId",
                                              false);
    join.getCriteria().add(join.getCriteria().equal("CourseId", courseId));
    join.getCriteria().add(join.getCriteria().equal("ContentHandler", handler.getHandle()));
    query.setSingleObject(true);
    query.addOrderBy("id");
    return loadList(query, null);
  }

  /** Adds the child files and the registry entries of the file. */
  private void fill(ContentFile file, Connection con) throws PersistenceException
  {
    SimpleSelectQuery children = new SimpleSelectQuery(ChildFileDbMap.MAP);
    children.addWhere("ParentId", file.getId());
    children.addOrderBy("id");
    children.run(con);
    List<ChildFile> childFiles = children.getResults();
    file.setChildFiles(childFiles);

    SimpleSelectQuery entries = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
    entries.addWhere("FileId", file.getId());
    entries.run(con);
    Registry registry = new Registry();
    List<FileRegistryEntry> registryEntries = entries.getResults();
    for (FileRegistryEntry entry : registryEntries)
    {
      registry.setValue(entry.getKey(), entry.getValue());
    }
    file.setRegistry(registry);
  }
}
