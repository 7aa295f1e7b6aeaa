package blackboard.cms.metadata;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.api.PublicAPI;

/**
 * Represents metadata templates, which hold persistent properties for ease of metadata tagging for the content system.
 * 
 *  
 * @deprecated This Class is deprecated.
 */
@Deprecated
@PublicAPI
public class MetadataTemplate extends BbObject
{
  // Serialization Id
  private static final long serialVersionUID = 4097475953163942677L;

  /**
   * The data type of this Metadata Template object
   */
  public static final DataType DATA_TYPE = new DataType(MetadataTemplate.class);

  /**
   * Creates a new MetadataTemplate object
   */
  public MetadataTemplate()
  {
    // All three attributes are registered with null values, so they exist in the container before
    // any setter runs. Position has no getter or setter on this class.
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("MdKey", null);
    _bbAttributes.setInteger("Position", null);
  }

  /**
   * Gets the user visible label of this template item
   * 
   * @return The label
   */
  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  /**
   * Sets the user visible label of this template item
   * 
   * @param label
   *          The label to set
   */
  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }

  /**
   * Gets the persistant key of this template item
   * 
   * @return The key
   */
  public String getKey()
  {
    return _bbAttributes.getSafeString("MdKey");
  }

  /**
   * Sets the persistant key of this template item
   * 
   * @param key
   *          The key to set
   */
  public void setKey(String key)
  {
    _bbAttributes.setString("MdKey", key);
  }

  /**
   * Gets the Data Type of this template item
   * 
   * @return The Data Type
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Validates the fields in the Metadata Template object.
   * 
   */
  @Override
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    
    // Every check runs before anything is thrown, so one exception carries all the warnings. A key
    // of "a b" gets only the space warning. A key of "   " gets both the empty warning and the
    // space warning.
    if (getKey().trim().equals(""))
    {
      ve.addWarning(new ValidationWarning("The field should not be empty","The key must be set."));
    } 
    // Only the space character is rejected. Tabs and other whitespace pass this check.
    if(getKey().indexOf(" ") >= 0)
    {
      ve.addWarning(new ValidationWarning("The field can not contain spaces", "The key can not contain spaces."));
    }
    
    if(getLabel().trim().equals(""))
    {
      ve.addWarning(new ValidationWarning("The field should not be empty", "The display name must be set."));
    }
    
    // Throws only when at least one warning was added. A template with a non-empty key without
    // spaces and a non-blank label passes.
    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
}
