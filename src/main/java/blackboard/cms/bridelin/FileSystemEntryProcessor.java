package blackboard.cms.bridelin;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A processor for {@link FileSystemEntry} objects.
 * 
 * Directory names are collected through addDirectory and handled as a set by the processDirectories method.
 * 
 * This class is not thread safe.
 */
public abstract class FileSystemEntryProcessor
{

  protected List<String> _dirs;

  public FileSystemEntryProcessor()
  {
    super();
    _dirs = new ArrayList<String>();
  }

  public abstract void process(FileSystemEntry entry) throws Exception;

  /**
   * Handles the collected directories; this base implementation rejects any collected directory.
   * 
   * @throws Exception
   *           if the directories cannot be processed.
   */
  public void processDirectories() throws Exception
  {
    // The base class accepts an empty list and throws IllegalArgumentException if any directory
    // was collected. Subclasses that call addDirectory must override this.
    if (!_dirs.isEmpty())
    {
      throw new IllegalArgumentException();
    }
  }

  protected void addDirectory(FileSystemEntry entry)
  {
    // Only the name is kept. Repeated entries are stored repeatedly, since this is a list.
    _dirs.add(entry.getName());
  }

}
