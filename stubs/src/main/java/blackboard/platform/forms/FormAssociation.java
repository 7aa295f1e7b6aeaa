/*
 * Stand-in of the course-management server's association of a metadata form with one entity (here a
 * content-system entry id): the form is offered for that entity (table "entity_form").
 */
package blackboard.platform.forms;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("entity_form")
public class FormAssociation extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(FormAssociation.class);

  @Column("form_pk1")
  @RefersTo(Form.class)
  private Id _formId = Id.UNSET_ID;

  @Column("entity_id")
  private String _entityId;

  public FormAssociation()
  {
  }

  public FormAssociation(Id formId, String entityId)
  {
    _formId = formId;
    _entityId = entityId;
  }

  public String getEntityId()
  {
    return _entityId;
  }
}
