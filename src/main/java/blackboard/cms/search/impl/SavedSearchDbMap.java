/*
 * Builds, once at class load, the single column map between SavedSearch properties and the
 * cms_saved_search table. Each mapping pairs a property name, spelled as in the SavedSearchDef
 * constants, with a column and two Use flags. The id on pk1 is the only one flagged OUTPUT and
 * NONE; the other four are INPUT and INPUT.
 */
package blackboard.cms.search.impl;

import blackboard.cms.search.SavedSearch;
import blackboard.cms.util.PropertiesMapping;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class SavedSearchDbMap
{
  public static final DbObjectMap MAP;
  /**
   * MAP is final and set only here, so every mapping must be added in this block before any caller
   * reads it.
   */
  static
  {
    MAP = new DbBbObjectMap(SavedSearch.class, "cms_saved_search");
    MAP.addMapping(new IdMapping("id", SavedSearch.DATA_TYPE, "pk1",
        Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("UserId", User.DATA_TYPE, "users_pk1",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "title", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("SearchType", "search_type",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new PropertiesMapping("SearchData", "search_data",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}
