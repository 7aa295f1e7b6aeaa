// Stand-in of the Bridelin storage server: the entries a DASL search found, in order.
package com.bridelin.webdav.dasl.api;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class DaslResultSet
{
  private final List<FileSystemEntry> _entries;
  private final boolean _moreRowsExist;
  private int _position = -1;

  DaslResultSet(List<FileSystemEntry> p_entries, boolean p_moreRowsExist)
  {
    _entries = p_entries;
    _moreRowsExist = p_moreRowsExist;
  }

  /** Moves to the next entry; false after the last one. */
  public boolean nextEntry()
  {
    if (_position < _entries.size())
    {
      _position++;
    }
    return _position < _entries.size();
  }

  public FileSystemEntry getCurrentEntry()
  {
    return _position >= 0 && _position < _entries.size() ? _entries.get(_position) : null;
  }

  /** True when the search's limit left out further matching entries. */
  public boolean doMoreRowsExist()
  {
    return _moreRowsExist;
  }
}
