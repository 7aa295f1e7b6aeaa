/*
 * Holds one category's title and parent category Id as named attributes of the inherited attribute
 * store. When the category tree is built, an unset parent Id marks a category as top-level.
 */
package blackboard.cms.lrngobj;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * A category entry for a learning object item.
 *
 */
@PublicAPI
public class LOCategory extends BbObject
{
  private static final long serialVersionUID = 1126494255385106881L;
  public static final DataType DATA_TYPE = new DataType(LOCategory.class);

  public LOCategory()
  {
    // Starts unset, so a new category counts as top-level until a parent is assigned.
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id id)
  {
    _bbAttributes.setId("ParentId", id);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
