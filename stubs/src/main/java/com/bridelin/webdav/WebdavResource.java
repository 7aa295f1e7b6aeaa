// Stand-in of the Bridelin storage server: the entry a WebDAV URL names, either by path or in the constructed form
// /_xy-<entry id>[-<ticket>] or /_xy-3-<entry id>[-<version>] (a version of a file).
package com.bridelin.webdav;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.util.api.ServletUtil;

public class WebdavResource
{
  private static final String CONSTRUCTED = "/_xy-";
  private static final String VERSIONED = "3-";

  private final FileSystemEntry _entry;

  private WebdavResource(FileSystemEntry p_entry)
  {
    _entry = p_entry;
  }

  /** The resource of the URL path (a query is ignored); its entry is null when none is found that may be read. */
  public static WebdavResource getWebdavResource(VirtualServer p_virtualServer, String p_url, boolean p_isGETMethod,
      Context p_context) throws BridelinException
  {
    String l_path = p_url == null ? "" : p_url;
    int l_query = l_path.indexOf('?');
    if (l_query >= 0)
    {
      l_path = l_path.substring(0, l_query);
    }
    if (l_path.startsWith(CONSTRUCTED))
    {
      return new WebdavResource(findConstructed(l_path.substring(CONSTRUCTED.length()), p_context));
    }
    if (l_path.length() == 0)
    {
      l_path = "/";
    }
    FileSystemEntry l_entry = FileSystem.getEntry(p_virtualServer, l_path, false, p_context);
    if (l_entry == null && l_path.indexOf('%') >= 0)
    {
      l_entry = FileSystem.getEntry(p_virtualServer, ServletUtil.httpURISafe2String(l_path), false, p_context);
    }
    return new WebdavResource(l_entry);
  }

  private static FileSystemEntry findConstructed(String p_rest, Context p_context) throws BridelinException
  {
    boolean l_versioned = p_rest.startsWith(VERSIONED);
    String l_rest = l_versioned ? p_rest.substring(VERSIONED.length()) : p_rest;
    int l_slash = l_rest.indexOf('/');
    String[] l_parts = (l_slash < 0 ? l_rest : l_rest.substring(0, l_slash)).split("-");
    FileSystemEntry l_entry = FileSystem.getEntryFromID(l_parts[0], p_context);
    if (l_versioned && l_parts.length > 1 && l_entry instanceof FileSystemFile)
    {
      try
      {
        ((FileSystemFile) l_entry).setFileVersionTarget(Integer.parseInt(l_parts[1]));
      }
      catch (NumberFormatException e)
      {
        return null;
      }
    }
    return l_entry;
  }

  public FileSystemEntry getEntry()
  {
    return _entry;
  }
}
