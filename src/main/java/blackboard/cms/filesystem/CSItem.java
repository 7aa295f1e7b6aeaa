/*
 * Holds the display fields of a content-system item as settable strings, while the file-or-folder
 * flag and image URL are fixed once by the constructor from the backing entry. getReportUrl
 * combines the current id with that flag to build a report link.
 */
package blackboard.cms.filesystem;

import blackboard.platform.contentsystem.data.SimpleCSItem;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webui.BbWebuiUtil;

public class CSItem implements SimpleCSItem
{

  public CSItem(String name, String path, String id, String authors, String size, String artifactType, FileSystemEntry fileSystemEntry)
  {
    this._name = name;
    this._path = path;
    this._id = id;
    this._authors = authors;
    this._size = size;
    this._artifactType = artifactType;
    // A null or directory entry leaves _isFile false, so getReportUrl labels it a folder.
    if (fileSystemEntry instanceof FileSystemFile)
    {
      this._isFile = true;
    }
    // Computed once here with no setter, so later setName or setPath calls never refresh it.
    this._imageURL = BbWebuiUtil.getImageURL(fileSystemEntry);
  }

  public String getImageURL()
  {
    return _imageURL;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    this._name = name;
  }

  public String getPath()
  {
    return _path;
  }

  public void setPath(String path)
  {
    this._path = path;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    this._id = id;
  }

  public String getAuthors()
  {
    return _authors;
  }

  public void setAuthors(String authors)
  {
    this._authors = authors;
  }

  public String getSize()
  {
    return _size;
  }

  public void setSize(String size)
  {
    this._size = size;
  }

  public String getArtifactType()
  {
    return _artifactType;
  }

  public void setArtifactType(String artifactType)
  {
    this._artifactType = artifactType;
  }

  /**
   * Uses the current id, including any setId change; for example id "a1" on a file yields
   * ...bridelin_id=a1&type=file.
   */
  public String getReportUrl()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("/webapps/cmsadmin/execute/reports?action=generate&bridelin_id=");
    sb.append(getId());
    sb.append("&type=");

    if (_isFile)
    {
      sb.append("file");
    } else
    {
      sb.append("folder");
    }

    return sb.toString();
  }

  String _name;
  String _path;
  String _id;
  String _authors;
  String _size;
  String _artifactType;
  boolean _isFile;
  String _imageURL;
}
