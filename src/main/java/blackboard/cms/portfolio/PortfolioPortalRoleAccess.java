/*
 * Links one portfolio to one portal role by holding both Ids as named entries in the inherited
 * _bbAttributes store, with getDataType exposing the class-wide DATA_TYPE constant.
 */
package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

/**
 * Represents the actual access for system roles.  This class acts essentially
 * as a pass-through data access.
 */
@PublicAPI
public class PortfolioPortalRoleAccess extends BbObject
{
  private static final long serialVersionUID = 8378336841178193399L;
  public static final DataType DATA_TYPE = new DataType(PortfolioPortalRoleAccess.class);

  /**
   * Both Ids start as Id.UNSET_ID rather than null, so a new link names neither side until its
   * setters run.
   */
  public PortfolioPortalRoleAccess()
  {
    _bbAttributes.setId("PortfolioId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
  }

  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  public void setPortfolioId(Id id)
  {
    _bbAttributes.setId("PortfolioId", id);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  public void setPortalRoleId(Id id)
  {
    _bbAttributes.setId("PortalRoleId", id);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }


}
