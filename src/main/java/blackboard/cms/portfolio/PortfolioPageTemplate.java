/*
 * Holds a portfolio page template's availability flag, HTML and title as named entries in the
 * inherited _bbAttributes store; the constructor registers each entry and every getter and setter
 * pair reaches it under the same name.
 */
package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.api.PublicAPI;

/**
 * This class is the representation of portfolio page template.  A portfolio page
 * template controls the look and fell of a given portfolio page.
 */
@PublicAPI
public class PortfolioPageTemplate extends BbObject
{
  private static final long serialVersionUID = -4577973930657982681L;
  public static final DataType DATA_TYPE = new DataType(PortfolioPageTemplate.class);

  /**
   * Registers all three entries with null values, so a new template has no HTML or title until the
   * setters run.
   */
  public PortfolioPageTemplate()
  {
    _bbAttributes.setBoolean("AvailableInd", null);
    _bbAttributes.setString("Html", null);
    _bbAttributes.setString("Title", null);
  }

  public boolean getAvailableInd()
  {
    return _bbAttributes.getSafeBoolean("AvailableInd");
  }

  public void setAvailableInd(boolean val)
  {
    _bbAttributes.setBoolean("AvailableInd", val);
  }

  public String getHtml()
  {
    return _bbAttributes.getSafeString("Html");
  }

  public void setHtml(String str)
  {
    _bbAttributes.setString("Html", str);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String str)
  {
    _bbAttributes.setString("Title", str);
  }

  /**
   * Returns the shared class-level constant, so every instance reports the same data type.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }


}
