/*
 * Stand-in of the course-management server's map of ContentFile to table files.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class ContentFileDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(ContentFile.class, "files");

  static
  {
    MAP.addMapping(new IdMapping("id", ContentFile.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Name", "file_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("LinkName", "link_name", Use.INPUT, Use.INPUT, false, true));
    BbEnumMapping storage = new BbEnumMapping("StorageType", "storage_type", Use.INPUT, Use.INPUT, false);
    storage.bind(AbstractContentFile.StorageType.LOCAL, "LOCAL");
    storage.bind(AbstractContentFile.StorageType.CS, "CS");
    storage.setDefault(AbstractContentFile.StorageType.LOCAL);
    MAP.addMapping(storage);
    BbEnumMapping action = new BbEnumMapping("Action", "action", Use.INPUT, Use.INPUT, false);
    action.bind(ContentFile.Action.LINK, "LINK");
    action.bind(ContentFile.Action.EMBED, "EMBED");
    action.bind(ContentFile.Action.PACKAGE, "PACKAGE");
    action.bind(ContentFile.Action.BROKEN_IMAGE, "BROKEN_IMAGE");
    action.setDefault(ContentFile.Action.LINK);
    MAP.addMapping(action);
  }
}
