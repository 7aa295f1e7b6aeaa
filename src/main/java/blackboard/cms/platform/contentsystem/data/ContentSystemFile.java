/*
 * Represents a content-system file, optionally pinned to one revision. For a revisionable entry,
 * the public constructor records the current version, the version count and the latest version. It
 * also builds one child object per version id through the protected constructor, and getVersions
 * returns those children. Version-dependent reads such as size, MIME type, created date, URL,
 * artifact status and contents first retarget the entry to this object's version through
 * setInstanceVersion. Contents arrive through a pipe filled by a CSFileReaderThread.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webui.BbWebuiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContentSystemFile
extends ContentSystemResource
implements ResourceFile
{
  /**
   * -1 means no specific version: the entry was not revisionable or reading its versions failed.
   */
  private int _version = -1;
  private int _versionCount = 0;

  /**
   * The list of prior version files available
   */
  private List<ResourceFile> _files = new ArrayList<ResourceFile>();
  
  /**
   * Only set by the public constructor; version children keep -1, so getPermanentId on a child
   * always carries its version suffix.
   */
  private int _latestVersion = -1;

  public ContentSystemFile(FileSystemEntry val)
  {
    super(val);

    if(val instanceof FileSystemFile)
    {
      FileSystemFile f = (FileSystemFile)val;
      // A failure part-way is logged at debug level and leaves whatever fields were already set,
      // for example a version without a filled version list.
      try
      {
        // if the file is managed for revisions
        if(f.isRevisionable())
        {
          _version = f.getFileVersion();

          _versionCount = f.getFileVersionIDs().length;
          _latestVersion = f.getLatestFileVersion();

          int[] versionIds = f.getFileVersionIDs();

          for(int version : versionIds)
          {
            // Each child is built on the same entry f and gets the total count, not its own
            // position.
            _files.add(new ContentSystemFile(f, version, _versionCount));
          }
        }
      }
      catch(Exception exc)
      {
        LogServiceFactory.getInstance().logDebug("could not determine file version",
                                                 exc);
      }
    }
  }

  /**
   * Used for version children; it does not load a version list, so those children have an empty
   * getVersions.
   */
  protected ContentSystemFile(FileSystemEntry val,
                              int version,
                              int versionCount)
  {
    super(val);
    _version = version;
    _versionCount = versionCount;
  }

  @Override
  public String getPermanentId()
  {
    // The latest version keeps the plain id, while an older version gets a dash and its number;
    // for example, version 2 of a file whose latest is 3 yields the base id followed by -2.
    if(_version == -1 || _version == _latestVersion)
    {
      return super.getPermanentId();
    }

    StringBuilder sb = new StringBuilder(super.getPermanentId());
    sb.append("-");
    sb.append(_version);
    return sb.toString();
  }

  /**
   * Unlike getPermanentId, this appends the version even when it is the latest; only -1 gives the
   * plain id.
   */
  public String getPermanentVersionedId()
  {
    if(_version == -1)
    {
      return super.getPermanentId();
    }

    StringBuilder sb = new StringBuilder(super.getPermanentId());
    sb.append("-");
    sb.append(_version);
    return sb.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Resource.Type getType()
  {
    return Resource.Type.FILE;
  }

  /**
   * {@inheritDoc}
   */
  public boolean getIsArtifact()
  {
    boolean isArtifact = false;
    setInstanceVersion();
    if(_fse != null)
    {
      isArtifact = ArtifactManagerFactory.getInstance().getIsAsArtifact(_fse);
    }
    return isArtifact;
  }

  private void setInstanceVersion()
  {
    // Non-revisionable entries have no version target to set.
    if(!((FileSystemFile)_fse).isRevisionable())
    {
      return;
    }

    // set the instance to the specific version of interest before performing
    // operations against this instance
    try
    {
      ((FileSystemFile)_fse).setFileVersionTarget(_version);
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Could not update version information", exc);
    }
  }

  public InputStream getContents()
  {
    try
    {
      // The reader thread writes into pos, and the caller reads what arrives at pis through the
      // wrapper the thread returns.
      PipedInputStream pis = new PipedInputStream();
      PipedOutputStream pos = new PipedOutputStream(pis);

      // Retargets the entry before the copy starts on the other thread.
      setInstanceVersion();

      CSFileReaderThread fileReaderThread = new CSFileReaderThread(ContextManagerFactory.getInstance().getContext(),
                                                                   getPermanentId(),
                                                                   pis,
                                                                   pos);

      // Started here so the file is written into the pipe while the caller reads from the returned
      // stream.
      fileReaderThread.start();

      return fileReaderThread.getInputStream();
    }
    catch(IOException | UnsetContextException | BridelinException e)
    {
      throw new NestedRuntimeException("Could not retrieve contents",
                                       e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getMimeType()
  {
    setInstanceVersion();

    try
    {
      return ((FileSystemFile)_fse).getFileContentType();
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("mime type check failed",
                                               exc);
    }

    // An empty string, not null, signals that the type could not be read.
    return "";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Calendar getCreatedDate()
  {
    // Non-revisionable files use the entry's own creation date. Revisionable ones report when this
    // version was created and fall back to that date if the lookup fails.
    if(!((FileSystemFile)_fse).isRevisionable()
    )
    {
      // if the file cannot be revised, then the standard method for retrieving
      // createdDate should be permissible
      return super.getCreatedDate();
    }

    setInstanceVersion();

    try
    {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(((FileSystemFile)_fse).getFileVersionCreationTimestamp().getTime());
      return cal;
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logWarning("Could not retrieve version creation timestamp",
                                                 exc);
      return super.getCreatedDate();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getFileSize()
  {
    setInstanceVersion();

    try
    {
      return ((FileSystemFile)_fse).getSizeOfFileVersion();
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("Could not load size",
                                               exc);
    }

    // -1 signals that the size could not be read.
    return -1;
  }

  @Override
  public int getVersion()
  {
    // Non-revisionable entries report -1 regardless of _version.
    if(!((FileSystemFile)_fse).isRevisionable())
    {
      return -1;
    }

    return _version;
  }

  /**
   * @return the _files
   */
  public List<ResourceFile> getVersions()
  {
    return _files;
  }

  /**
   * @return the _versionCount
   */
  public int getVersionCount()
  {
    if(!((FileSystemFile)_fse).isRevisionable())
    {
      return -1;
    }

    return _versionCount;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPermanentURL()
  {
    setInstanceVersion();

    // Only objects pinned to a specific version get the versioned WebDAV URL, built from the
    // retargeted entry.
    if(_version == -1)
    {
      // if there is no specific version of interest, use the default behavior
      return super.getPermanentURL();
    }

    return BbWebuiUtil.getWebdavVersionedBridelinIdURL(_fse);
  }
}
