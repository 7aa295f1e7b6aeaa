/*
 * Stand-in of the course-management server's LMS integration: a connection to another learning
 * management system, a row of table lms_integration.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;

public class LmsIntegration extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(LmsIntegration.class);

  private String _shortName;
  private String _institutionGlcid;

  public String getShortName()
  {
    return _shortName;
  }

  public void setShortName(String shortName)
  {
    _shortName = shortName;
  }

  public String getInstitutionGlcid()
  {
    return _institutionGlcid;
  }

  public void setInstitutionGlcid(String institutionGlcid)
  {
    _institutionGlcid = institutionGlcid;
  }
}
