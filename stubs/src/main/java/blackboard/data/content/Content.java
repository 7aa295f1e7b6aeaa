/*
 * Stand-in of the course-management server's content item (a row of course_contents); rows marked as
 * folders load as Folder.
 */
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbLoader;

import java.util.ArrayList;
import java.util.List;

public class Content extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Content.class);

  private List<ContentFile> _contentFiles;
  private ContentStatus _contentStatus;

  public Content()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setObject("Body", new FormattedText());
    _bbAttributes.setString("ContentHandler", null);
    _bbAttributes.setBoolean("IsFolder", Boolean.FALSE);
    _bbAttributes.setBoolean("IsFromCartridge", Boolean.FALSE);
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
    _bbAttributes.setInteger("Position", 0);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public FormattedText getBody()
  {
    return (FormattedText) _bbAttributes.getObject("Body");
  }

  public void setBody(FormattedText body)
  {
    _bbAttributes.setObject("Body", body);
  }

  /** The external handle of the content handler (e.g. "resource/x-bb-document"). */
  public String getContentHandler()
  {
    return _bbAttributes.getSafeString("ContentHandler");
  }

  public boolean getIsFolder()
  {
    return _bbAttributes.getSafeBoolean("IsFolder");
  }

  public void setIsFolder(boolean folder)
  {
    _bbAttributes.setBoolean("IsFolder", folder);
  }

  public boolean getIsFromCartridge()
  {
    return _bbAttributes.getSafeBoolean("IsFromCartridge");
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  /** The attached files; read from the files table on first use. */
  public List<ContentFile> getContentFiles()
  {
    if (_contentFiles == null)
    {
      _contentFiles = new ArrayList<ContentFile>();
      if (getId().isSet())
      {
        try
        {
          _contentFiles.addAll(ContentFileDbLoader.Default.getInstance().loadByContentId(getId()));
        }
        catch (PersistenceException e)
        {
          throw new IllegalStateException("Cannot load the files of content " + getId(), e);
        }
      }
    }
    return _contentFiles;
  }

  /** The availability of the item for the user it was loaded for (available when not loaded so). */
  public ContentStatus getContentStatus()
  {
    return _contentStatus == null ? new ContentStatus(getIsAvailable()) : _contentStatus;
  }

  public void setContentStatus(ContentStatus status)
  {
    _contentStatus = status;
  }
}
