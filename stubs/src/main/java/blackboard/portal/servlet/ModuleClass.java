/*
 * Stand-in of the course-management server's portal module class: renders a module of a module type.
 */
package blackboard.portal.servlet;

import blackboard.portal.data.ModuleType;

public abstract class ModuleClass
{
  private ModuleType _moduleType;

  public ModuleType getModuleType()
  {
    return _moduleType;
  }
}
