/*
 * Stand-in of the course-management server's navigation manager: views, pickers and URL parsing of the
 * content system.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.ResourceURL;

public interface NavigationManager
{
  enum ViewOption
  {
    BASIC, ADVANCED
  }

  enum ListIconViewOption
  {
    LIST
  }

  enum UploadFilesViewOption
  {
    MULTIPLE
  }

  /** What a resource picker lets the user choose. */
  enum PickerType
  {
    FILE, FOLDER, FILE_AND_FOLDER, VERSIONED, EXCLUDE_FOLDER
  }

  /** Bucket of file types a picker shows (by name, as the content-system search knows them). */
  enum MimeType
  {
  }

  enum ThumbnailSize
  {
    XSMALL("xsmall"), SMALL("small");

    private final String _size;

    ThumbnailSize(String size)
    {
      _size = size;
    }

    public String getSize()
    {
      return _size;
    }
  }

  boolean isEmbeddedView();

  boolean isAdvancedView();

  ResourceURL parseResourceLocation(String path);
}
