/*
 * Keeps the "sog-alignments" string-array property of storage entries consistent with alignment
 * data. It builds search criteria on that property, merges ids into it, removes ids from it or
 * deletes it, rewrites the property for every entry under a course's home directory, and queues
 * the recursive add and remove operations. Every property read or write first goes through
 * findOrCreateAlignPropertyDef, which creates the definition under a separate admin context when
 * it is missing. Methods that receive a Context leave committing to their caller, while those that
 * obtain their own context release it in finally.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.platform.contentsystem.search.SearchCriterion;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.DuplicatePropertyDefinitionException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helps to build a Where Condition for searching the alignment property of a file system entry
 *
 */
public final class AlignmentHelper {

  /**
   * The namespace and name together identify the property definition; the description is used only
   * when the definition is created.
   */
  public static final String PROP_NAMESPACE = "http://blackboard.com/namespaces/content-system";
  public static final String PROP_NAME = "sog-alignments";
  public static final String PROP_NAME_DESC = "Property to align standard, objective or goal";

  /**
   * @param ids
   * @return search criterion
   * @throws PersistenceException
   */
  public static List<SearchCriterion> buildAlignSearchWhereCondition(List<String> ids)
      throws PersistenceException {
    // Produces one SOME_EQUAL criterion per id, so ids ["a","b"] give two criteria and an empty
    // list gives none.
    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
    Context ctx = BridelinContextUtil.getContext();
    try {
      // Called for its side effect: the definition must exist before a search can refer to the
      // property.
      findOrCreateAlignPropertyDef(ctx);
      for (String id : ids) {
        scList.add(new SearchCriterion(SearchCriterion.Attribute.Alignment, id,
            SearchCriterion.Operator.SOME_EQUAL));
      }

    } catch (BridelinException e) {
      throw new PersistenceException("buildAlignSearchQuery failed", e);
    } finally {
      // This method does not override the security manager, so it only releases the context.
      BridelinContextUtil.releaseContext(ctx);
    }
    return scList;
  }

  /**
   * Merges the given ids with the ids already in the alignment property of the resource.
   * 
   * @param res
   * @param sogIds
   * @param ctx
   */
  public static void updateAlignProperties(Resource res, List<String> sogIds, Context ctx)
      throws PersistenceException {
    try {
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(res.getLocation(), ctx);

      // The property is null when the entry has never been aligned, and then sogIds is written
      // unchanged.
      ShortStringArrayProperty prop = (ShortStringArrayProperty) fse.getProperty(
          findOrCreateAlignPropertyDef(ctx), false, ctx);
      if (prop != null) {
        String[] currentIds = prop.getStringValues();
        List<String> idList = Arrays.asList(currentIds);
        // Existing ids missing from sogIds are appended to the caller's list, which must therefore
        // support add; property ["a","b"] with sogIds ["b","c"] writes ["b","c","a"].
        for (String id : idList) {
          if (!sogIds.contains(id)) {
            sogIds.add(id);
          }
        }
        // The property is replaced rather than edited: the old one is deleted and a new one is
        // added with the merged array.
        fse.deleteProperty(prop, false, ctx);
      }
      if (sogIds != null) {
        String[] sogIdStrings = new String[sogIds.size()];
        sogIds.toArray(sogIdStrings);
        fse.addShortStringArrayProperty(findOrCreateAlignPropertyDef(ctx), sogIdStrings, false, ctx);
      }
    } catch (Exception xe) {
      throw new PersistenceException(xe);
    }
  }

  /**
   * @param courseId
   * @throws PersistenceException
   */
  public static void updateAllAlignmentPropsInCourse(Id courseId) throws PersistenceException {
    Context ctx = null;
    try {
      // The security manager is overridden so that entries anywhere under the course home can be
      // read and written.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance()
          .getAlignmentManagerWrapper();
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();

      // course
      String homeDir = docMgr.getHomeDirectory(course);
      FileSystemEntry srcFse = BridelinFileSystemUtil.findFileSystemEntryByRequest(homeDir, ctx);
      // The resource is reloaded by the entry's name, and its alignments come from the alignment
      // manager rather than from the property.
      Resource res = docMgr.loadResource(srcFse.getName());

      List<String> alignments = mgr.loadAlignments(res.getId());

      // Entries with no alignments in the manager are left untouched, so their existing property,
      // if any, stays as it is.
      if (alignments != null && !alignments.isEmpty()) {
        AlignmentHelper.updateAlignProperties(res, alignments, ctx);
      }

      // children
      int batchSize = Parameters.getTransactionChangedEntryLimit();
      // A negative transaction limit falls back to pages of 1000 entries.
      if (batchSize < 0) batchSize = 1000;

      // INFINITY depth pages through every descendant, not only direct children, sorted by name.
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory) srcFse,
          PagedDirectoryList.SortColumn.Name.toString(), SortOrder.ASCENDING, SearchDepth.INFINITY);
      int startPos = 0;
      // The end index is inclusive: start 0 with batch 1000 requests entries 0 through 999.
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(startPos, startPos
          + batchSize - 1, null, ctx);
      List<FileSystemEntry> children = results.getResultEntries();

      boolean hasMoreResultsToProcess = true;

      while (!children.isEmpty() && hasMoreResultsToProcess) {
        for (FileSystemEntry childFse : children) {
          res = docMgr.loadResource(childFse.getName());
          alignments = mgr.loadAlignments(res.getId());
          if (alignments != null && !alignments.isEmpty()) {
            AlignmentHelper.updateAlignProperties(res, alignments, ctx);
          }
        }
        // Commits after each page, so each transaction covers at most one page of changes.
        ctx.commitContext();

        // Paging stops on a short page with no more results; with 2500 entries and batch 1000, the
        // pages hold 1000, 1000 and 500 entries, and the loop ends after the third.
        if (children.size() < batchSize && !results.doMoreResultsExist())
          hasMoreResultsToProcess = false;
        else {
          startPos += batchSize;
          results = pagedDirList.getPagedChildren(startPos, startPos + batchSize - 1, null, ctx);
          children = results.getResultEntries();
        }
      }
    } catch (Exception e) {
      throw new PersistenceException(e);
    } finally {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }

  }

  /**
   * removeAlignmentProperty
   * 
   * @param resource
   * @param sogId
   * @param ctx
   * @throws PersistenceException
   */
  public static void removeAlignmentProperty(Resource resource, String sogId, Context ctx)
      throws PersistenceException {
    try {
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(resource.getLocation(), ctx);
      // An entry without the property is left as it is.
      ShortStringArrayProperty prop = (ShortStringArrayProperty) fse.getProperty(
          findOrCreateAlignPropertyDef(ctx), false, ctx);
      if (prop != null) {
        String[] currentIds = prop.getStringValues();
        List<String> idList = new ArrayList<String>();
        idList.addAll(Arrays.asList(currentIds));
        // remove(Object) drops only the first occurrence of sogId, and an id that is not present
        // leaves the list unchanged.
        idList.remove(sogId);
        String[] newIds = new String[idList.size()];
        idList.toArray(newIds);
        fse.deleteProperty(prop, false, ctx);
        // When the last id is removed, the property stays deleted instead of being rewritten as an
        // empty array; ["a"] minus "a" leaves no property.
        if (!idList.isEmpty()) {
          fse.addShortStringArrayProperty(findOrCreateAlignPropertyDef(ctx), newIds, false, ctx);
        }
      }

    } catch (Exception xe) {
      throw new PersistenceException(xe);
    }
  }

  /**
   * Submit a queued operation to set alignments to the items within the given resource folder.
   * 
   * @param resFolder
   *          The given resource folder.
   * @param sogIds
   *          Alignment IDs to set.
   * @param update
   *          Whether existing alignments are kept.
   * @throws PersistenceException
   */
  public static void setAlignments(ResourceFolder resFolder, List<String> sogIds, boolean update)
      throws PersistenceException {
    try {
      // Only queues the work, which AddAlignmentRecursiveQueuedOperation.execute performs later; a
      // failure here means nothing was queued.
      QueueTask task = AddAlignmentRecursiveQueuedOperation.createTask(resFolder, sogIds, update);
      QueuedTaskManagerFactory.getInstance().addTask(task);
    } catch (Exception e) {
      throw new PersistenceException("AddAlignmentRecursiveQueuedOperation failed", e);
    }
  }

  /**
   * removeAlignment
   * 
   * @param resFolder
   * @param sogId
   * @throws PersistenceException
   */
  public static void removeAlignment(ResourceFolder resFolder, String sogId)
      throws PersistenceException {
    try {
      // Like setAlignments, this queues the recursive removal instead of doing it inline.
      QueueTask task = RemoveAlignmentRecursiveQueuedOperation.createTask(resFolder, sogId);
      QueuedTaskManagerFactory.getInstance().addTask(task);
    } catch (Exception e) {
      throw new PersistenceException("RemoveAlignmentRecursiveQueuedOperation failed", e);
    }
  }

  /**
   * deleteAlignmentProperty
   * 
   * @param res
   * @param ctx
   * @throws FileSystemException
   * @throws BridelinException
   */
  public static void deleteAlignmentProperty(Resource res, Context ctx) throws FileSystemException,
      BridelinException {

    // Unlike the other property methods, this one does not wrap storage exceptions, and it leaves
    // the commit to the caller.
    FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(res.getLocation(), ctx);
    ShortStringArrayProperty prop = (ShortStringArrayProperty) fse.getProperty(
        findOrCreateAlignPropertyDef(ctx), false, ctx);

    if (prop != null) {
      fse.deleteProperty(prop, false, ctx);
    }
  }

  /**
   * findOrCreateAlignPropertyDef
   * 
   * @param ctx
   * @return PropertyDefinition
   * @throws BridelinException
   */
  public static final PropertyDefinition findOrCreateAlignPropertyDef(Context ctx)
      throws BridelinException {
    PropertyDefinition pd = null;

    // The lookup uses the caller's context; only a missing definition takes the admin path.
    pd = PropertyDefinitionManager.findPropertyDefinition(PROP_NAMESPACE, PROP_NAME, ctx);
    if (pd == null) {
      Context adminCtx = null;

      try {
        try {
          // Creation runs in its own admin context and is committed on its own, independently of
          // the caller's transaction.
          adminCtx = AdminUtil.getContextForAdmin("findOrCreateAlignPropertyDef()"); // admin context
          pd = PropertyDefinitionManager.createPropertyDefinition(PROP_NAMESPACE, PROP_NAME,
              10,
              true, true, true, false, false, true, PROP_NAME_DESC, adminCtx);
          // adminCtx is set to null after the commit so that the finally block rolls back only
          // when create or commit threw.
          adminCtx.commitContext();
          adminCtx = null;
        } finally {
          if (adminCtx != null) adminCtx.rollbackContext();
        }
      } catch (DuplicatePropertyDefinitionException e) {
        // the definition was created by another transaction in the meantime
        pd = PropertyDefinitionManager.findPropertyDefinition(PROP_NAMESPACE, PROP_NAME, ctx);
      }
    }
    return pd;
  }

}
