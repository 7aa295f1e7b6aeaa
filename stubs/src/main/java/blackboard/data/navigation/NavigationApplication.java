/*
 * Stand-in of the course-management server's registered application (tool): a row of application.
 * Its enabled mask has bit 1 for the system, 2 for courses and 4 for organizations.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class NavigationApplication extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(NavigationApplication.class);

  public static final int ENABLED_SYSTEM = 1;
  public static final int ENABLED_COURSE = 2;
  public static final int ENABLED_ORGANIZATION = 4;

  private Mask _mask;

  public NavigationApplication()
  {
    _bbAttributes.setString("Application", null);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setInteger("EnabledMask", 0);
    _bbAttributes.setBoolean("RequiresSsl", Boolean.FALSE);
  }

  /** The mask object is live: changes made to it are kept by persist(). */
  public Mask getIsEnabledMask()
  {
    if (_mask == null)
    {
      _mask = new LiveMask();
    }
    return _mask;
  }

  public boolean getRequiresSsl()
  {
    return _bbAttributes.getSafeBoolean("RequiresSsl");
  }

  private class LiveMask extends Mask
  {
    private static final long serialVersionUID = 1L;

    LiveMask()
    {
      super(_bbAttributes.getSafeInteger("EnabledMask"));
    }

    @Override
    public void setValue(int flag, boolean on)
    {
      super.setValue(flag, on);
      _bbAttributes.setInteger("EnabledMask", getMask());
    }
  }
}
