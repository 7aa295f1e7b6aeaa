package com.bridelin.webui;

import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.content.ContentUtil;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.util.api.ServletUtil;

/**
 * Provides Blackboard specific ancilary methods/utilities for interacting woith the WEBUI protocol and its associated methods.
 * 
 */
public class BbWebuiUtil
{

  /**
   * The counter starts from a random value instead of zero. Values are written in base 36, so 35
   * gives "z" and 36 gives "10". Past Integer.MAX_VALUE it wraps to negative and the result gains
   * a leading "-".
   */
  private static int COUNTER = ServletUtil.getRandom();

  /**
   * Returns the mime type for the entry. This will recognize the virtual entries.
   * 
   * @param entry the entry to get the mime type from
   * @return the mime type of the entry
   */
  public static String getMimeType(FileSystemEntry entry) throws BridelinException
  {
    // if it is an xappl entry, use the special mime type that was set on the attribute, that is short circut out (it (i.e. xapps)
    // automatically implies folder-ish)
    if (BridelinUtil.isXapp(entry))
    {
      // Xapps are checked before the instanceof tests, so one that is also a directory or file
      // still reports its stored content type.
      return entry.getFileContentType();
    }
    // if we have a folder, return the folder mime type to indicate folder folk
    else if (entry instanceof FileSystemDirectory)
    {
      return "xythoswebui/folder";
    }
    // if this is an as artifact, return the artifact mime type, otherwise the file's own mime type
    else if (entry instanceof FileSystemFile)
    {
      // get the manager
      ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
      // get if an artifact
      boolean isArtifact = artifactManager.getIsAsArtifact(entry);
      // if an artifact
      if (isArtifact)
      {
        // return the artifact type
        return "xythoswebui/artifact";
      }
      // otherwise, just return the mime type
      else
      {
        return ((FileSystemFile) entry).getFileMimeType();
      }
    }
    // otherwise, return blank for mime type
    else
    {
      return "";
    }
  }

  /**
   * Returns the localized type descriptor for the entry.
   * 
   * @param entry the entry to retrieve the description for
   * @return the file type description of the entry
   */
  public static String getFileTypeDescription(FileSystemEntry entry) throws BridelinException
  {
    return ContentUtil.getFileTypeDescription(entry.getName(), BbWebuiUtil.getMimeType(entry));
  }

  /**
   * Static utility to retrieve the default icon for the passed entry.
   * 
   * @param entry the entry to retieve the icon for
   * @param largeIcon a boolean value indicating weather or not to get the default large icon or the small version of the icon
   * @return the image path
   */
  public static String getImageURL(FileSystemEntry entry, boolean largeIcon)
  {
    // Thumbview cannot be reached through this overload.
    return getImageURL(entry, largeIcon ? WebuiIcon.IconSize.StandardLarge : WebuiIcon.IconSize.StandardSmall);
  }

  /**
   * Static utility to retrieve the default icon for the passed entry.
   * 
   * @param entry the entry to retrieve the icon for
   * @param size the value indicating weather or not to get the thumbmnail icon, large or small version of the icon
   * @return the image path
   */
  public static String getImageURL(FileSystemEntry entry, WebuiIcon.IconSize size)
  {
    try
    {
      // The lock state picks the locked variant of the icon name.
      return "/images/cs/" + (WebuiIcon.getIcon(BbWebuiUtil.getMimeType(entry), entry.hasExistingLocks(), size));
    }
    catch (BridelinException exc)
    {
      // Failures are logged only at debug level. The caller still gets the default unlocked icon
      // path and never an exception.
      LogServiceFactory.getInstance().logDebug("Failure generating image", exc);
      return "/images/cs/" + (WebuiIcon.getIcon("", false, size));
    }
  }

  /**
   * Returns a value that can be used as a uniquifier in a url, so that the latest document is always loaded.
   * 
   * @return a value that can be used as a uniquifier
   */
  public static String getUniquifier()
  {
    // Note: I'd really like to sync this somehow
    return Integer.toString(++COUNTER, 36);
  }

  /**
   * Generate the full webui URL for the given name, action and sub action.
   */
  public static String getBbWebuiPath(String name, String action, String subAction, UserBase bridelinUser)
  {
    // null check
    if (null == name)
      name = "";

    // build the url
    StringBuilder url = new StringBuilder();

    // add the webui prefix
    url.append(BridelinData.getWebuiPrefix());

    // add the rest of path
    url.append(getBbWebuiRelativePath(name, action, subAction, bridelinUser));

    // return server side definition
    return url.toString();
  }

  /**
   * Generate the relative webui URL for the given name, action and sub action.
   * 
   * @param action specifies the "action" parameter of the URL.
   * @param subAction specifies the "subAction" parameter of the URL.
   * @return generated URL.
   */
  public static String getBbWebuiRelativePath(String name, String action, String subAction, UserBase bridelinUser)
  {
    // null check
    if (null == name)
      name = "";

    // build the url
    StringBuilder url = new StringBuilder();

    // add the webui path
    url.append("/webui");

    // add the rest of path
    url.append(BridelinUtil.urlEncode(name));

    // the webui action example: view
    url.append("?action=");
    // Action and subAction are appended as given, not URL-encoded, and a null appends the text
    // "null".
    url.append(action);

    // the sub action, e.g. html
    url.append("&subaction=");
    url.append(subAction);

    // finally, the bb uniquifier
    url.append("&uniq=");
    // Every call advances the shared counter, so two URLs built for the same entry never repeat
    // the uniq value until it wraps.
    url.append(getUniquifier());

    // if we are using a ticket, set the flag to false
    if (bridelinUser != null && Ticket.isUsingTicket(bridelinUser)) url.append("&bptksess=false");

    // return server side definition
    return url.toString();
  }

  /**
   * Static utility to retrieve the default icon for the passed entry.
   * 
   * @param entry the entry retrieve the icon for
   * @return the image path
   */
  public static String getImageURL(FileSystemEntry entry)
  {
    return getImageURL(entry, false);
  }

  /**
   * Generate a URL that represents this entry and can be addressed directly by id instead of using a "path".
   * 
   * @param entry FileSystemEntry to return url for.
   * @return url that can be used to retrieve this content.
   */
  public static String getWebdavBridelinIdURL(FileSystemEntry entry)
  {
    // build the url
    StringBuilder url = new StringBuilder();

    // add the webdav path
    url.append(BridelinData.getWebdavPrefix());

    // add the rest of path
    url.append(getBridelinIdUrl(entry));

    // return server side definition
    return url.toString();
  }

  /**
   * Generate a URL that represents this entry and can be addressed directly by id instead of using a "path", always including the
   * file version for revisionable files.
   * 
   * @param entry FileSystemEntry to return url for.
   * @return url that can be used to retrieve this content.
   */
  public static String getWebdavVersionedBridelinIdURL(FileSystemEntry entry)
  {
    // build the url
    StringBuilder url = new StringBuilder();

    // add the webdav path
    url.append(BridelinData.getWebdavPrefix());

    // add the rest of path
    url.append(getVersionedBridelinIdUrl(entry));

    // return server side definition
    return url.toString();
  }

  /**
   * Generate a URL that represents this path and can be addressed to retrieve a resource from webdav.
   * 
   * @param name workspace and path to append to webdav prefix.
   * @return url that can be used to retrieve a resource from webdav.
   */
  public static String getWebdavURL(String name)
  {
    // build the url
    StringBuilder url = new StringBuilder();

    // add the webdav path
    url.append(BridelinData.getWebdavPrefix());

    // add the rest of path
    url.append(BridelinUtil.urlEncode(name));

    // return server side definition
    return url.toString();
  }

  /**
   * Only files can be revisionable. Directories and other entries give false, and any exception
   * from the check becomes a RuntimeException.
   */
  public static boolean isFileRevisionable(FileSystemEntry entry)
  {
    // Should not be versioning a folder
    if (entry instanceof FileSystemFile)
    {
      try
      {
        FileSystemFile f = (FileSystemFile) entry;
        // Return true if the file supports revisions
        return f.isRevisionable();
      }
      catch (Exception exc)
      {
        throw new RuntimeException("Could not handle version", exc);
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Generate a URL that represents this path and can be addressed to retrieve a resource from webdav.
   * 
   * @param name workspace and path to append to webdav prefix.
   * @return url that can be used to retrieve a resource from webdav.
   */
  public static String getWebdavURLWithParentIdToken(String name, String parentIdLink)
  {
    // build the url
    StringBuilder url = new StringBuilder();

    // add the webdav path
    url.append(BridelinData.getWebdavPrefix());

    // The parent id link is inserted unencoded with a leading slash, and it is left out when
    // empty.
    if (StringUtil.notEmpty(parentIdLink))
    {
      url.append("/").append(parentIdLink);
    }

    // add the rest of path
    url.append(BridelinUtil.urlEncode(name));

    // return server side definition
    return url.toString();
  }

  /**
   * Builds the id based path of the entry, adding the file version when it is not the latest one.
   * 
   * @param entry the entry to build the path for
   */
  public static String getBridelinIdUrl(FileSystemEntry entry)
  {
    // A version suffix is added only for a revisionable file that is not on its latest version.
    // The latest keeps the plain "/xid-123_1" form, and an older one becomes e.g. "/xid-123_1-3".
    // Checked exceptions are wrapped.
    StringBuilder sb = new StringBuilder(getBridelinIdUrl(entry.getEntryID()));
    if (entry instanceof FileSystemFile)
    {
      try
      {
        FileSystemFile f = (FileSystemFile) entry;
        if ((f.isRevisionable() && f.getLatestFileVersion() != f.getFileVersion()))
        {
          sb.append("-");
          sb.append(f.getFileVersion());
        }
      }
      catch (Exception exc)
      {
        throw new RuntimeException("Could not handle version", exc);
      }
    }
    return sb.toString();
  }

  public static String getVersionedBridelinIdUrl(FileSystemEntry entry)
  {
    // Unlike getBridelinIdUrl, this always adds the version for revisionable files, including the
    // latest.
    StringBuilder sb = new StringBuilder(getBridelinIdUrl(entry.getEntryID()));
    if (entry instanceof FileSystemFile)
    {
      try
      {
        FileSystemFile f = (FileSystemFile) entry;
        if ((f.isRevisionable()))
        {
          sb.append("-");
          sb.append(f.getFileVersion());
        }
      }
      catch (Exception exc)
      {
        throw new RuntimeException("Could not handle version", exc);
      }
    }
    return sb.toString();
  }

  /**
   * "123_1" gives "/xid-123_1". BbWebuiURL reads the token after "xid" back as the id.
   */
  public static String getBridelinIdUrl(String xid)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("/");
    sb.append("xid-");
    sb.append(xid);
    return sb.toString();
  }

  /**
   * An empty id returns "" without opening a context.
   */
  public String getImageURL(String bridelinId, boolean largeIcon)
  {
    String url = "";
    // check for a blank path
    if (StringUtil.notEmpty(bridelinId))
    {
      Context context = null;

      try
      {
        // try retreiving the entry
        context = BridelinContextUtil.getContext();
        FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(getBridelinIdUrl(bridelinId), context);

        // set the url
        url = getImageURL(entry, largeIcon);

        // The context is committed only after the icon was resolved, and it is released in every
        // case.
        context.commitContext();
      }
      catch (Exception e)
      {
        // just swallow this
        url = "";
        // Any failure, including an unknown id, yields "" rather than an exception.
        LogServiceFactory.getInstance().logDebug("Failed to load image url for invalid entry id: " + bridelinId, e);
      }
      finally
      {
        // release the context
        BridelinContextUtil.releaseContext(context);
      }
    }
    return url;
  }

  public String getImageURL(String bridelinId)
  {
    return getImageURL(bridelinId, false);
  }
}
