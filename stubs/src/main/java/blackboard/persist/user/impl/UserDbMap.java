/*
 * Stand-in of the course-management server's map of User to table users.
 */
package blackboard.persist.user.impl;

import blackboard.admin.data.datasource.DataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class UserDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(User.class, "users");

  static
  {
    // Only part of the users table is mapped here. The server's own map also covers its address,
    // phone and birth date columns.
    MAP.addMapping(new IdMapping("id", User.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("UserName", "user_id", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Password", "passwd", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("GivenName", "firstname", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("MiddleName", "middlename", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("FamilyName", "lastname", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("OtherName", "othername", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Suffix", "suffix", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("JobTitle", "job_title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Email", "email", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("StudentId", "student_id", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("BatchUid", "batch_uid", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new IdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", Use.INPUT, Use.INPUT,
                                 false));
    BbEnumMapping role = new BbEnumMapping("SystemRole", "system_role", Use.INPUT, Use.INPUT, false);
    for (User.SystemRole r : User.SystemRole.getValues())
    {
      role.bind(r, r.getIdentifier());
    }
    role.setDefault(User.SystemRole.NONE);
    MAP.addMapping(role);
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsInfoPublic", "public_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
  }
}
