package blackboard.cms;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.platform.context.ContextManager;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.io.ByteArrayInputStream;

/** What the storage server holds for an entry, read as the administrator: existence, quota, owner, permissions. */
public final class StoredEntries
{
  private StoredEntries()
  {
  }

  public static boolean exists(String path) throws Exception
  {
    // For an entry that exists, read returns "" for an unknown request and null only when the
    // entry is absent.
    return read(path, "exists") != null;
  }

  /** "quota/protected" of the directory, e.g. "1048576/Y" or "-1/N". */
  public static String quota(String path) throws Exception
  {
    return read(path, "quota");
  }

  /** The principal id of the entry's owner. */
  public static String owner(String path) throws Exception
  {
    return read(path, "owner");
  }

  /**
   * The permissions of the principal as "rwdm" letters ('-' where not granted): the entry's own, and for directories
   * after a '/' those that new entries below inherit, e.g. "r---/r---"; null when the principal has no entry.
   */
  public static String permissions(String path, String principalId) throws Exception
  {
    return read(path, "ace:" + principalId);
  }

  /** Stores a text file in the directory, owned by nobody in particular. */
  public static void storeFile(String dir, String name, String text) throws Exception
  {
    // The host context is entered before the storage context and released after it in the finally
    // block.
    ContextManager cm = TestHost.enterContext();
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      // The owner is the same NO_USER@PUBLIC that FileImport gives to directories whose parent
      // names no owner.
      FileSystem.createFile(new CreateFileData(null, dir, name, "text/plain", "NO_USER@PUBLIC",
                                               new ByteArrayInputStream(text.getBytes("UTF-8"))), ctx);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
      cm.releaseContext();
    }
  }

  private static String read(String path, String what) throws Exception
  {
    ContextManager cm = TestHost.enterContext();
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // Overriding the security manager lets the read see an entry whatever the current user may
      // access.
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemEntry entry = FileSystem.findEntry(null, path, false, ctx);
      if (entry == null)
      {
        return null;
      }
      if (what.equals("quota"))
      {
        // Asking for the quota of a file throws ClassCastException.
        FileSystemDirectory dir = (FileSystemDirectory) entry;
        return dir.getDirectoryQuota() + "/" + (dir.isDirectoryQuotaProtected() ? "Y" : "N");
      }
      if (what.equals("owner"))
      {
        return entry.getEntryOwnerPrincipalID();
      }
      if (what.startsWith("ace:"))
      {
        for (AccessControlEntry ace : entry.getPrincipalAccessControlEntries())
        {
          // substring(4) strips the "ace:" prefix from the request.
          if (ace.getPrincipalID().equals(what.substring(4)))
          {
            return letters(ace.getFlags(), entry instanceof FileSystemDirectory);
          }
        }
        return null;
      }
      // The entry exists, and no detail was asked for.
      return "";
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
      cm.releaseContext();
    }
  }

  private static String letters(String[] flags, boolean directory)
  {
    StringBuilder sb = new StringBuilder();
    // Flags 0 to 3 are the entry's own r, w, d and m. Directories have four inherited flags at 4
    // to 7. Y,N,N,N,Y,N,N,N gives "r---/r---".
    for (int i = 0; i < (directory ? 8 : 4); i++)
    {
      if (i == 4)
      {
        sb.append('/');
      }
      // Any flag value other than "Y" is shown as '-'.
      sb.append("Y".equals(flags[i]) ? "rwdm".charAt(i % 4) : '-');
    }
    return sb.toString();
  }
}
