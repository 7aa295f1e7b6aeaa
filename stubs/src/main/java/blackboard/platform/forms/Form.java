/*
 * Stand-in of the course-management server's metadata form: a titled set of fields that edit the
 * metadata attributes of objects of one entity type (table "form"; its fields in "form_field").
 */
package blackboard.platform.forms;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbPersister;

@Table("form")
public class Form extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(Form.class);

  @Column("title")
  private String _title;

  @Column("header")
  private String _header;

  @Column("integration_key")
  private String _integrationKey;

  /** The name of the data type of the objects this form edits. */
  @Column("entity_data_type")
  private String _entityDataType;

  @Column("is_system_available")
  private boolean _isSystemAvailable;

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public void setHeader(String header)
  {
    _header = header;
  }

  public void setIntegrationKey(String integrationKey)
  {
    _integrationKey = integrationKey;
  }

  public void setEntityDataType(DataType entityDataType)
  {
    _entityDataType = entityDataType == null ? null : entityDataType.getName();
  }

  public void setIsSystemAvailable(boolean available)
  {
    _isSystemAvailable = available;
  }

  /** Stores a copy of this form, with its fields, under the new title, header and integration key. */
  public Form copy(String newTitle, String newHeader, String newIntegrationKey)
      throws PersistenceException, ValidationException
  {
    Form copy = new Form();
    copy.setTitle(newTitle);
    copy.setHeader(newHeader);
    copy.setIntegrationKey(newIntegrationKey);
    copy._entityDataType = _entityDataType;
    copy._isSystemAvailable = _isSystemAvailable;
    FormDbPersister.Default.getInstance().persist(copy);
    for (Field field : FieldDbLoader.Default.getInstance().loadByFormId(getId()))
    {
      Field fieldCopy = field.copyTo(copy.getId());
      FieldDbPersister.Default.getInstance().persist(fieldCopy);
    }
    return copy;
  }
}
