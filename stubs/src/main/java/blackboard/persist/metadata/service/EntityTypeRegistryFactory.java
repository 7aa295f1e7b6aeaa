/*
 * Stand-in of the course-management server's entity type registry factory: the host's objects that
 * content may be linked from, the content system's metadata object and the standards.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTypeRegistryFactory
{
  private static final Registry INSTANCE = new Registry();

  static
  {
    INSTANCE.register("course", "blackboard.data.course.Course");
    INSTANCE.register("content", "blackboard.data.content.Content");
    INSTANCE.register("contentfile", "blackboard.data.content.ContentFile");
    INSTANCE.register("staffinfo", "blackboard.data.content.StaffInfo");
    INSTANCE.register("announcement", "blackboard.data.announcement.Announcement");
    INSTANCE.register("calendarentry", "blackboard.data.calendar.CalendarEntry");
    INSTANCE.register("forum", "blackboard.data.discussionboard.Forum");
    INSTANCE.register("message", "blackboard.data.discussionboard.Message");
    INSTANCE.register("tab", "blackboard.data.navigation.Tab");
    INSTANCE.register("task", "blackboard.data.task.Task");
    INSTANCE.register("user", "blackboard.data.user.User");
    INSTANCE.register("blog", "blackboard.platform.blog.Blog");
    INSTANCE.register("blogentry", "blackboard.platform.blog.BlogEntry");
    INSTANCE.register("groupfile", "blackboard.platform.group.fileexchange.GroupFile");
    INSTANCE.register("xythosmetadata", "blackboard.cms.metadata.BridelinMetadata");
    INSTANCE.register("calipersog", Standard.class.getName());
  }

  public static EntityTypeRegistry getInstance()
  {
    return INSTANCE;
  }

  private static class Registry implements EntityTypeRegistry
  {
    private final Map<String, DataType> _byKey = new LinkedHashMap<String, DataType>();

    void register(String key, String dataTypeName)
    {
      _byKey.put(key, DataType.getDataType(dataTypeName));
    }

    public DataType getDataType(String key)
    {
      DataType dataType = _byKey.get(key);
      if (dataType == null)
      {
        throw new EntityTypeNotFoundException("No entity type " + key);
      }
      return dataType;
    }

    public String getKey(DataType dataType)
    {
      for (Map.Entry<String, DataType> e : _byKey.entrySet())
      {
        if (e.getValue().equals(dataType))
        {
          return e.getKey();
        }
      }
      throw new EntityTypeNotFoundException("Not a registered entity type: " + dataType);
    }
  }
}
