/*
 * Connects course copy to the content system: most methods pass their arguments unchanged to
 * static helpers on CSFileCopier or CSFileRestorer. Two methods hold their own logic, both driven
 * by the resource links stored for the source course. updateCSLinks re-registers public links
 * against the target course's new parent ids. copyReferencedLinks copies each linked file or
 * folder into the target course, using one storage context for the whole loop. The class keeps no
 * state between calls.
 */
package blackboard.cms.cxutil;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.admin.persist.course.CloneConfig;
import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.data.CSResourceLinkWrapper;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.dataintegration.mapping.CourseCloneConfig;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSFileCopyHandlerImpl implements CSFileCopyHandler
{
  public void copyCourseFiles(String homeDir, String targetDir, Map<String, String> idMap, Course tgtCourse, Course srcCourse, CloneConfig cfg)
  {
    CSFileCopier.copyCourseFiles(homeDir, targetDir, idMap, tgtCourse, srcCourse, cfg);
  }

  public String getCSDir(String rootDir, Course course, CSFileCopyHandler.Operation operation, Map<String, String> idMap, boolean verifyDir) throws FileSystemException
  {
    // A new restorer is built on each call from the course's own id, so course must not be null.
    return CSFileRestorer.getInstance(course.getCourseId()).getCSDir(rootDir, course, operation, idMap, verifyDir);
  }

  public void updateACL(String path, String courseId, boolean isOrg)
  {
    CSFileRestorer.updateACL(path, courseId, isOrg);
  }
  
  public String copyCSFileByBridelinIdUrl(String bridelinIdUrl, String homeDir, String csDir, Course targetCourse, Course srcCourse,
                                                  boolean copyFiles, Map<String, String> idMap, String attachedResourceName, CSResultSet resultSet,
                                                  boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds)
      throws Exception
  {
    return CSFileCopier.copyCSFileByBridelinIdUrl(bridelinIdUrl, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, attachedResourceName, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
  }

  public String parseVTBEText(String vtbeStr, String homeDir, String csDir, Course targetCourse, Course srcCourse,
                                        boolean copyFiles, Map<String, String> idMap, CSResultSet resultSet, boolean linkedToCourse,
                                        boolean isCopyFromAdminPanel, Set<String> excludeEntryIds)

      throws Exception
  {
    return CSFileCopier.parseVTBEText(vtbeStr, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
  }

  /**
   * Re-registers the source course's resource links on the destination course; only links with
   * PUBLIC storage type are considered, and the rest are skipped.
   */
  public void updateCSLinks(Id srcCourseId, Id destCourseId, DataType parentDataType, Map<String, String> parentIdMap,
			Map<String, String> resIdMap) throws PersistenceException
  {
    CSResourceLinkDAO dao = new CSResourceLinkDAO();
    List<CSResourceLinkWrapper> links = dao.loadWrapperByCourseId(srcCourseId);
    DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    for(CSResourceLinkWrapper csResourceLinkWrapper : links)
    {
      if(csResourceLinkWrapper.getLink().getStorageType().equals(ICSResourceLink.StorageType.PUBLIC))
      {
        Id parentId = csResourceLinkWrapper.getParentEntity().getId();
        String resId = csResourceLinkWrapper.getResourceId();
  
        // A link is kept only when its parent's external id string is a key in parentIdMap, so
        // links under parents that were not copied are dropped. The resource id is swapped through
        // resIdMap when present, otherwise the old id is reused; e.g. parent "_12_1" mapped to
        // "_40_1" with an unmapped resource registers the same resource under "_40_1".
        if(parentIdMap.containsKey(parentId.toExternalString()) && resIdMap.containsKey(resId))
        {
          // The new parent Id is rebuilt from the mapped external string, typed with the caller's
          // parentDataType.
          docMgr.registerResourceLink(destCourseId, Id.generateId(parentDataType, parentIdMap.get(parentId.toExternalString())),
                                      resIdMap.get(resId), csResourceLinkWrapper.getLink().getStorageType());
        } else if(parentIdMap.containsKey(parentId.toExternalString()) && !resIdMap.containsKey(resId))
        {
          docMgr.registerResourceLink(destCourseId, Id.generateId(parentDataType, parentIdMap.get(parentId.toExternalString())),
                                resId, csResourceLinkWrapper.getLink().getStorageType());
        }
      }      
    }
  }

  public void copyReferencedLinks(CourseCloneConfig.CloneOptions options, Id srcContentId, String homeDir, String csDir, Course targetCourse, Course srcCourse, Map<String, String> idMap,
      CSResultSet resultSet) throws Exception
  {
    CSResourceLinkDAO dao = new CSResourceLinkDAO();

    // Only links whose parent is the one given source content item are loaded.
    List<CSResourceLink> links = dao.loadByCourseIdAndParentId(srcCourse.getId(), srcContentId);

    Context context = null;
    try
    {
      // One context serves every link in the loop, and the finally block releases it even when a
      // lookup throws.
      context = BridelinContextUtil.getContext();

      for (CSResourceLink link : links)
      {
        FileSystemEntry entry = BridelinFileSystemUtil.loadFileSystemEntryByRequest(link.getResourceId(), context);
        // An unresolvable resource is logged and skipped so the remaining links are still copied.
        if (entry == null)
        {
          LogServiceFactory.getInstance().logWarning("Could not locate resource for:" + link.getResourceId());
          continue;
        }

        performCSCopy(context, entry, link, options, homeDir, csDir, targetCourse, srcCourse, idMap, resultSet);
      }
    }
    finally
    {
      BridelinContextUtil.releaseContext(context);
    }
  }

  /**
   * Copies one linked entry; any exception is logged and not rethrown, so a failing link does not
   * stop copyReferencedLinks from handling the others.
   */
  private void performCSCopy(Context context, FileSystemEntry entry, CSResourceLink link,
                       CourseCloneConfig.CloneOptions options, String homeDir, String csDir, Course targetCourse, Course srcCourse,
                       Map<String, String> idMap, CSResultSet resultSet)
  {
    // A fresh CloneConfig exists only to carry the clone options into the folder copy.
    CloneConfig cfg = new CloneConfig();
    cfg.setCloneOptions(options);
    try
    {
      if (entry instanceof FileSystemFile)
      {
        // Files go through the id-url copier with copyFiles and linkedToCourse set, the entry's
        // name as the attached name, and no excluded ids.
        CSFileCopier.copyCSFileByBridelinIdUrl(link.getResourceId(), homeDir, csDir, targetCourse, srcCourse, true, idMap,
              entry.getName(), resultSet, true, false, null);
      } else {
        // Any entry that is not a file is cast to a directory, so a different entry type fails
        // here and is logged below.
        CSFileCopier.copyCSFilesAndFolders((FileSystemDirectory)entry, homeDir, csDir, idMap, context, targetCourse, srcCourse, cfg);
        // Success is recorded under the id that idMap holds for the old entry id, and only when
        // the folder copy did not throw.
        resultSet.addCSResource(idMap.get(entry.getEntryID()), entry.getName(), CSResource.CSStatus.Succeeded);
      }
    }
    catch (Exception exc) {
      LogServiceFactory.getInstance().logError("Failure occurred during copy operation", exc);
    }
  }

  
}
