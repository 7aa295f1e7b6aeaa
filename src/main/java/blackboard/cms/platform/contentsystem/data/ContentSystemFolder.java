/*
 * Represents a content-system folder. Its listing and quota are read by looking the entry up again
 * by name under a newly obtained Bridelin context, which is released afterwards. A folder with no
 * entry lists nothing and reports a quota of -1.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

public class ContentSystemFolder
extends ContentSystemResource
implements ResourceFolder
{
  public ContentSystemFolder(FileSystemEntry val)
  {
    super(val);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getDirectoryListing()
  throws PersistenceException
  {
    // Defaults to a non-recursive listing.
    return getDirectoryListing(false);
  }

  /**
   * Returns -1 when there is no entry or the looked-up entry is not a directory; any lookup or
   * quota failure becomes a PersistenceException.
   */
  public long getDirectoryQuota()
  throws PersistenceException
  {
    if(_fse != null)
    {
      Context ctx = null;
      try
      {
        ctx = BridelinContextUtil.getContext();
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(_fse.getName(),
            ctx);
        if(fse instanceof FileSystemDirectory)
        {
          return ((FileSystemDirectory)fse).getDirectoryQuota();
        }
      }
      catch(Exception exc)
      {
        throw new PersistenceException("get directory quota failed.",
            exc);
      }
      finally
      {
        // Runs on every path, including when getContext itself failed and ctx is still null.
        BridelinContextUtil.releaseContext(ctx);
      }
    }

    return -1;
  }

  public List<String> getDirectoryListing(boolean isRecursive)
  throws PersistenceException
  {
    List<String> items = new ArrayList<String>();

    if(_fse == null)
    {
      return items;
    }

    FileSystemEntry fse = null;
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(_fse.getName(),
          ctx);
    }
    catch(Exception exc)
    {
      // A failed lookup is not an error here: the context is released and an empty list returned,
      // unlike a failure while listing, which is thrown.
      BridelinContextUtil.releaseContext(ctx);
      return items;
    }

    try
    {
      // An entry that resolves to something other than a directory also gives an empty list.
      if(fse instanceof FileSystemDirectory)
      {
        FileSystemEntry[] fseArray = ((FileSystemDirectory)fse).getDirectoryContents(isRecursive,
            false);

        for(FileSystemEntry val : fseArray)
        {
          // Only entry names are collected, in the order the directory returns them.
          items.add(val.getName());
        }
      }
    }
    catch(Exception exc)
    {
      throw new PersistenceException("get directory listing failed.",
          exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }

    return items;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Resource.Type getType()
  {
    return Resource.Type.FOLDER;
  }
}
