/*
 * Wraps a storage-server file-system entry and exposes it as a platform Resource. Most getters
 * read straight from the wrapped entry, and several of them return "" or -1 instead of failing
 * when it is null. getViewURL builds a WebDAV URL for files and a web UI view path for any other
 * entry. getAlignments compares the alignment records stored for this resource with the alignment
 * property on the entry, and queues a cleanup task when the two disagree. Each method that opens a
 * storage context releases it in a finally block.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.util.BbPrincipalUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.UrlUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.webui.BbWebuiUtil;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;

public abstract class ContentSystemResource implements Resource
{
  /**
   * The wrapped entry, shared by every getter. The null checks below let a resource with no entry
   * answer with "" or -1; isValidEntry reports this case.
   */
  FileSystemEntry _fse;
  private static final String ACTION_FRAMESET = "frameset";
  private static final String SUBACTION_VIEW = "view";

  public ContentSystemResource(FileSystemEntry fse)
  {
    _fse = fse;
  }

  public String getPermanentId()
  {
    return _fse.getEntryID();
  }

  /**
   * Turns the creator principal into its short display name. Any exception is logged at debug
   * level and mapped to an empty string, so callers never see a failure here.
   */
  public String getCreator()
  {
    try
    {
      return BbPrincipalUtil.getPrincipalDisplayName(_fse.getCreatedByPrincipalID(), BbLocale.Name.SHORT);
    } catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Could not generate principal information", exc);
    }
    return "";
  }

  /**
   * Copies the entry's last-update timestamp into a Calendar in the default time zone and locale,
   * so each call returns a new Calendar.
   */
  public Calendar getModifiedDate()
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(_fse.getLastUpdateTimestamp().getTime());
    return cal;
  }

  public Calendar getCreatedDate()
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(_fse.getCreationTimestamp().getTime());
    return cal;
  }

  /**
   * A file gets an absolute WebDAV URL built against the current request. Any other entry gets a
   * web UI frameset view path for the context user.
   */
  public String getViewURL() throws MalformedURLException
  {
    if(_fse instanceof FileSystemFile)
    {
      HttpServletRequest req = ContextManagerFactory.getInstance().getContext().getRequest();
      return UrlUtil.calculateFullUrl(req, BbWebuiUtil.getWebdavBridelinIdURL(_fse));
    }

    // The storage context is needed only for the non-file path, and the finally block releases it
    // even if building the path throws.
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      return BbWebuiUtil.getBbWebuiPath(_fse.getName(), ACTION_FRAMESET, SUBACTION_VIEW, ctx.getContextUser());
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * -1 tells the caller there is no entry, as distinct from a size of zero.
   */
  public long getFileSize()
  {
    if (_fse == null)
      return -1;
    return _fse.getEntrySize();
  }

  public String getIconURL()
  {
    if (_fse == null)
      return "";
    return BbWebuiUtil.getImageURL(_fse);
  }

  public String getPermanentURL()
  {
    if(_fse == null)
      return "";
    return BbWebuiUtil.getWebdavBridelinIdURL(_fse);
  }

  public String getBaseName()
  {
    if(_fse == null)
      return "";
    return FileSystemUtil.getBaseName(_fse.getName());
  }

  public String getParentPath()
  {
    String parentPath = "";
    if(_fse != null)
      parentPath = FileSystemUtil.getParentFullName(_fse.getName());
    return parentPath;
  }

  public String getLocation()
  {
    if(_fse == null)
      return "";
    return _fse.getName();
  }

  public boolean isValidEntry()
  {
    return (_fse != null);
  }

  /**
   * Builds the Id from the entry id under Resource.DATA_TYPE, so it depends only on
   * getPermanentId.
   */
  public Id getId() throws PersistenceException
  {
  	return Id.generateId(Resource.DATA_TYPE, getPermanentId());
  }

  /**
   * Returns the loaded alignment list even when it disagrees with the entry property; the
   * disagreement only schedules a cleanup task. Any failure, including a failure to queue that
   * task, is wrapped in PersistenceException.
   */
  public List<String> getAlignments() throws PersistenceException
  {
    List<String> alignments = null;
    Context ctx = BridelinContextUtil.getContext();
    
    try 
    {
      AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
      alignments = mgr.loadAlignments(getId());
      boolean isPropertiesMatch = false;

      // The property definition is found or created through AlignmentHelper using the same context
      // that is released at the end.
      ShortStringArrayProperty prop =
          (ShortStringArrayProperty) _fse.getProperty(AlignmentHelper.findOrCreateAlignPropertyDef(ctx), false, ctx);
      
      if (prop != null)
      {
        List<String> propValues = Arrays.asList(prop.getStringValues());
        if (null == alignments && null == propValues)
        {
          isPropertiesMatch = true;
        } else if (null != alignments && null != propValues)
        {
          // isEqualCollection compares elements with their counts and ignores order: ["a","b"]
          // matches ["b","a"], but ["a","a"] does not match ["a"].
          isPropertiesMatch = CollectionUtils.isEqualCollection(alignments, propValues);
        } else
        {
          isPropertiesMatch = false;
        }
      } else if (null == alignments || alignments.isEmpty())
      {
        isPropertiesMatch = true;
      }

      if (!isPropertiesMatch) 
      {
        // The task carries this resource and the loaded alignments. The queue runs it later, so
        // this call does not wait for the cleanup.
        QueueTask task = AlignmentCleanupQueuedOperation.createTask(this, alignments);
        QueuedTaskManagerFactory.getInstance().addTask(task);
      }
    } catch (Exception e)
    {
      throw new PersistenceException("getAlignments failed.", e);
    } finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
    
    return alignments;
  }
  
  /**
   * A BridelinException is logged as a warning and turned into an empty string.
   */
  public String getFileTypeDescription()
  {
    try
    {
      return BbWebuiUtil.getFileTypeDescription(_fse);
    } catch (BridelinException e)
    {
      LogServiceFactory.getInstance().logWarning("Failed to get filetype description", e);
      return "";
    }
  }

  /**
   * Returns the same entry reference held by this resource.
   */
  public FileSystemEntry getBackingFileSystemEntry()
  {
    return _fse;
  }
}
