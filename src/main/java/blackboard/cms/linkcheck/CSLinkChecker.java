/*
 * Gathers links to content-system items, either found in HTML text or added directly, and checks
 * each one against the store for the principal given at construction. Links are cached by
 * reference key. The first time a key is seen, a CSLink is built and its path is resolved once to
 * set its status, version, mime type and locks. Every later occurrence of that key only adds
 * another LinkSource, and getCSLinks returns the accumulated result.
 */
package blackboard.cms.linkcheck;

import blackboard.base.FormattedText;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.util.UrlUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSLinkChecker
{
  /**
   * One CSLink per distinct reference key; the status computed for the first occurrence is kept
   * for all later ones.
   */
  private final Map<String, CSLink> _links = new HashMap<String, CSLink>();
  private final String _principalID;
  private final Context _context;

  /**
   * Something like webdav, viewext, etc.
   */
  private final String _strCSURLPattern =  "@X@EmbeddedFile.requestUrlStub@X@(|/)(bbcswebdav|webapps/cmsmain/viewext)(.*?)(\"|\\?)";

  /**
   * Group 3 captures, reluctantly, the text after "bbcswebdav" or "webapps/cmsmain/viewext" up to
   * the first double quote or "?". For example, the stub followed by bbcswebdav/users/a/b%20c.doc"
   * yields "/users/a/b%20c.doc", which is then URL-decoded.
   */
  private final Pattern _pFindCSItems = Pattern.compile(_strCSURLPattern);

  public CSLinkChecker(String principalID, Context context)
  {
    _principalID = principalID;
    _context = context;
  }

  public void parseTextBlock(FormattedText text, CSLink.LinkSource source) throws Exception
  {
    parseTextBlock(text.getText(), source);
  }

  /**
   * Repeated paths in the same HTML all reach addCSLink; the set inside CSLink collapses equal
   * sources, matched by name and id.
   */
  public void parseTextBlock(String html, CSLink.LinkSource source) throws Exception
  {
    // Check HTML content for embedded files;
    List<String> paths = getEmbeddedCSPaths(html);
    Iterator<String> itr = paths.iterator();
    while (itr.hasNext())
    {
      String path = itr.next();
      addCSLink(path, source);
    }
  }

  public List<String> getEmbeddedCSPaths(String html)
  {
    List<String> paths = new ArrayList<String>();

    // Any exception during matching or decoding stops the scan silently and returns the paths
    // found so far; null HTML gives an empty list.
    try
    {
      if (html != null)
      {
        Matcher mCSItems = _pFindCSItems.matcher(html);

        while (mCSItems.find())
        {
          String strCSPath = UrlUtil.decodeUrl(mCSItems.group(3));
          paths.add(strCSPath);

        }
      }
    }
    catch (Exception exc)
    {

    }
    return paths;
  }

  /**
   * A new link is stored only after its status has been computed, so if calculateStatusAndMimeType
   * throws, the key stays uncached and the source is not recorded.
   */
  public void addCSLink(String refKey, CSLink.LinkSource source) throws Exception
  {
    // CSLink parses the ref key itself; links are cached here by ref key.
    CSLink link = getCSLink(refKey);
    if (link == null)
    {
      link = new CSLink(refKey, getContext());
      calculateStatusAndMimeType(link.getPath(), link);
      _links.put(refKey, link);
    }
    link.addLinkSource(source);
  }

  /**
   * The status starts as OK and is narrowed step by step. A missing entry gives NOT_FOUND without
   * a mime type or locks. A versioned file link with no matching revision gives NOT_FOUND and
   * version -1. Otherwise the picker permission check decides the status.
   */
  public void calculateStatusAndMimeType(String path, CSLink link) throws Exception
  {
    int status = CSLink.STATUS_OK;

    try
    {
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(path, getContext());
      if (fse == null)
      {
        status = CSLink.STATUS_NOT_FOUND;
      }
      else
      {
        // If we have a version, see if the version is valid.  This ID is not the version ID
        // but is actually just a revision number.
        if ((fse instanceof FileSystemFile) && (link.getVersionUrl() != null))
        {
          // Takes the text after the last "-" of the version URL, so a URL ending in "-3" gives
          // "3".
          String revisionID = link.getVersionUrl().substring(link.getVersionUrl().lastIndexOf("-") + 1);
          FileSystemFile fsf = (FileSystemFile) fse;

          boolean versionFound = false;

          int fileVersionIDs[] = fsf.getFileVersionIDs();
          // The loop does not stop at a match, so the last matching version in the array is the
          // one kept; it also leaves fsf targeted at the last version in the array.
          for (int versionID : fileVersionIDs)
          {
            fsf.setFileVersionTarget(versionID);
            // RV format is: 1.1, 1.2, 1.3    But the revisionID on the version link isn't the versionID.
            // Revision ID will be "1", "2", etc. 
            if (revisionID.equals(fsf.getFileRevisionID().substring(0, fsf.getFileRevisionID().indexOf("."))))
            {
              versionFound = true;
              link.setVersionID(versionID);
            }
          }

          if (!versionFound)
          {
            link.setVersionID(-1);

            status = CSLink.STATUS_NOT_FOUND;
          }
        }

        // The permission check runs only when the version check left the status OK; any code other
        // than 2, 1 or 0 leaves it OK.
        if (status == CSLink.STATUS_OK)
        {
          int canPick = BridelinUtil.pickerCanChooseFileSystemEntry(getContext(), fse, getPrincipalID());

          if (canPick == 2)
          {
            status = CSLink.STATUS_OK;
          }
          // You will need permission added
          else if (canPick == 1)
          {
            status = CSLink.STATUS_NEEDS_PERM_CHANGE;
          }
          // You cannot pick.  "False".
          else if (canPick == 0)
          {
            status = CSLink.STATUS_CANT_CHANGE_PERM;
          }
        }

        // Runs whenever the entry exists, including when the requested version was not found.
        setMimeTypeandLocks(fse, link);

      }
    }
    catch (IllegalArgumentException iae)
    {
      // Only IllegalArgumentException is turned into NOT_FOUND; other exceptions propagate, and no
      // status is set.
      status = CSLink.STATUS_NOT_FOUND;
    }

    link.setStatus(status);
  }

  public CSLink getCSLink(String path)
  {
    return _links.get(path);
  }

  public Collection<CSLink> getCSLinks()
  {
    // Returns the map's live values view, in no defined order.
    return _links.values();
  }

  public String getPrincipalID()
  {
    return _principalID;
  }

  public Context getContext()
  {
    return _context;
  }

  /**
   * Directories get a fixed folder mime type. A file whose mime type lookup fails, and any other
   * kind of entry, get the empty string. A failed lock query counts as having no locks.
   */
  private void setMimeTypeandLocks(FileSystemEntry p_entry, CSLink link)
  {
    String l_mimeType = "";
    if (p_entry instanceof FileSystemDirectory)
      l_mimeType = "xythoswebui/folder";
    else if (p_entry instanceof FileSystemFile)
    {
      try
      {
        l_mimeType = ((FileSystemFile) p_entry).getFileMimeType();
      }
      catch (BridelinException l_xe)
      {
      }
    }

    boolean bHasLocks;
    try
    {
      bHasLocks = p_entry.hasExistingLocks();
    }
    catch (Exception e)
    {
      // No locks
      bHasLocks = false;
    }

    link.setMimeType(l_mimeType);
    link.setHasLocks(bHasLocks);
  }
}
