/*
 * Stand-in of the course-management server's file filter configuration service. Four settings hold
 * comma-separated lists (case-insensitive): "bbconfig.upload.blocked.mimetypes" and
 * "bbconfig.upload.blocked.filetypes" (uploads refused), "bbconfig.filter.mimetypes" and
 * "bbconfig.filter.filetypes" (files passed through the script filter). File types are extensions
 * without the dot.
 */
package blackboard.platform.security;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.util.HashSet;
import java.util.Set;

public class FileFilterConfigurationService implements FileFilterConfiguration
{
  private static FileFilterConfigurationService _instance;

  private final Set<String> _blockedMimeTypes;
  private final Set<String> _blockedFileTypes;
  private final Set<String> _filteredMimeTypes;
  private final Set<String> _filteredFileTypes;

  private FileFilterConfigurationService(ConfigurationService config)
  {
    _blockedMimeTypes = list(config.getBbProperty("bbconfig.upload.blocked.mimetypes", ""));
    _blockedFileTypes = list(config.getBbProperty("bbconfig.upload.blocked.filetypes", ""));
    _filteredMimeTypes = list(config.getBbProperty("bbconfig.filter.mimetypes", ""));
    _filteredFileTypes = list(config.getBbProperty("bbconfig.filter.filetypes", ""));
  }

  public static synchronized FileFilterConfiguration getInstance()
  {
    if (_instance == null)
    {
      _instance = new FileFilterConfigurationService(ConfigurationServiceFactory.getInstance());
    }
    return _instance;
  }

  public boolean isUploadPermittedMimeType(String mimeType)
  {
    return !contains(_blockedMimeTypes, mimeType);
  }

  public boolean isUploadPermittedFileType(String fileType)
  {
    return !contains(_blockedFileTypes, fileType);
  }

  public boolean isFilteredMimeType(String mimeType)
  {
    return contains(_filteredMimeTypes, mimeType);
  }

  public boolean isFilteredFileType(String fileType)
  {
    return contains(_filteredFileTypes, fileType);
  }

  private static boolean contains(Set<String> set, String value)
  {
    return value != null && set.contains(value.trim().toLowerCase());
  }

  private static Set<String> list(String value)
  {
    Set<String> set = new HashSet<String>();
    for (String s : value.split(","))
    {
      if (s.trim().length() > 0)
      {
        set.add(s.trim().toLowerCase());
      }
    }
    return set;
  }
}
