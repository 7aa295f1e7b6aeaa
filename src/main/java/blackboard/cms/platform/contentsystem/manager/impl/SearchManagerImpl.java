/*
 * Runs content-system searches and wraps each matching file-system entry in a resource proxy:
 * entries that are FileSystemFile become ResourceFile proxies, and all others become
 * ResourceFolder proxies. search builds a filename-only property set and hands it to
 * CriterionSearchUtil.searchFileSystem. searchByDaslString instead runs a caller-supplied DASL
 * query directly. Both take a context from BridelinContextUtil and release it in finally. Only
 * search rolls the context back on failure, and both report failures as PersistenceException.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.platform.contentsystem.data.ContentSystemFile;
import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.SearchManager;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SearchManagerImpl extends ResourceLoader implements SearchManager
{
  public List<Resource> search(String nameFilter) throws PersistenceException
  {
    // Starts as null so the catch and finally blocks can still refer to it if getContext itself
    // throws.
    Context ctx = null;
    List<Resource> retList = new ArrayList<Resource>();
    try
    {
      ctx = BridelinContextUtil.getContext();
      // only a filename search is done here
      Properties props = new Properties();
      // Properties is a Hashtable, so a null nameFilter makes put throw NullPointerException,
      // which the catch below wraps as PersistenceException. An empty name still produces a query,
      // because searchFileSystem always sets the folder-scope property, so the scope-wide filters
      // still run.
      props.put("filename", nameFilter);
      List<FileSystemEntry> fseList = CriterionSearchUtil.searchFileSystem(props, ctx);
      for (FileSystemEntry fse : fseList)
      {
        // Anything that is not a FileSystemFile is treated as a folder.
        if (fse instanceof FileSystemFile)
          retList.add(getProxyInstance(ResourceFile.class, new ContentSystemFile(fse)));
        else
          retList.add(getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fse)));
      }
    }
    catch (Exception exc)
    {
      // Rolls back before rethrowing so nothing done under this context is kept; release still
      // follows in finally.
      BridelinContextUtil.rollbackContext(ctx);
      throw new PersistenceException("search failed.", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
    return retList;
  }



   @Override
  public List<Resource> searchByDaslString(String daslQuery) throws PersistenceException
  {
    // The context is obtained before the try, and the statement is built from the raw query string
    // with no criteria processing.
    Context ctx = BridelinContextUtil.getContext();

    ArrayList<Resource> results = new ArrayList<Resource>();

    DaslStatement daslStatement = new DaslStatement(daslQuery, ctx);
    try
    {
      DaslResultSet daslResult = daslStatement.executeDaslQuery(true,true);
      // A null result set leaves the returned list empty rather than failing.
      if(daslResult != null)
      {
         while(daslResult.nextEntry())
         {
            FileSystemEntry nextEntry = daslResult.getCurrentEntry();
            if(nextEntry instanceof FileSystemFile)
            {
               results.add(getProxyInstance(ResourceFile.class, new ContentSystemFile(nextEntry)));
            }
            else
            {
               results.add(getProxyInstance(ResourceFolder.class, new ContentSystemFolder(nextEntry)));
            }

        }
      }
    }
    catch (BridelinException e)
    {
      // Only BridelinException is wrapped here; other exceptions propagate unchanged, though
      // finally still releases the context.
      throw new PersistenceException("searchByDaslString failed", e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
    return results;
  }
}
