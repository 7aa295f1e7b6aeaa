/*
 * Stand-in of the course-management server's standard (a learning standard, objective or goal that
 * items are aligned to; entity type "calipersog"), a row of table "sog_standard".
 */
package blackboard.persist.metadata.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("sog_standard")
public class Standard extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(Standard.class);

  @Column("title")
  private String _title;

  public String getTitle()
  {
    return _title;
  }
}
