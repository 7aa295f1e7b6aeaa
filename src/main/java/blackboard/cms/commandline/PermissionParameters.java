package blackboard.cms.commandline;

/**
 * Holds the course, role, permission and operation for a permission change, and whether it applies
 * to child directories.
 */
public class PermissionParameters
{
  private String _courseId;
  private String _role;
  private String _permission;
  private String _operation;
  /**
   * Fixed at construction; there is no setter for it.
   */
  private boolean _isRecurse;

  /**
   * Creates the permission parameters.
   * 
   * @param courseId Course Id
   * @param role Role Id
   * @param permission Permission Id
   * @param operation New operation
   * @param isRecurse Recursively assign permissions to child directories
   */
  public PermissionParameters(String courseId, String role, String permission, String operation,
      boolean isRecurse)
  {
    _courseId = courseId;
    _role = role;
    _permission = permission;
    _operation = operation;
    _isRecurse = isRecurse;
  }

  /**
   * @param strCourseId The _courseId to set.
   */
  public void setCourseId(String strCourseId)
  {
    _courseId = strCourseId;
  }

  /**
   * @return Returns the _courseId.
   */
  public String getCourseId()
  {
    return _courseId;
  }

  /**
   * @param strRole The _role to set.
   */
  public void setRole(String strRole)
  {
    _role = strRole;
  }

  /**
   * @return Returns the _role.
   */
  public String getRole()
  {
    return _role;
  }

  /**
   * @param strPermission The _permission to set.
   */
  public void setPermission(String strPermission)
  {
    _permission = strPermission;
  }

  /**
   * @return Returns the _permission.
   */
  public String getPermission()
  {
    return _permission;
  }

  /*
   * Set the operation
   */
  public void setOperation(String strOperation)
  {
    _operation = strOperation;
  }

  /*
   * Get the operation
   */
  public String getOperation()
  {
    return _operation;
  }

  /*
   * Get recurse 
   */
  public boolean isRecurse()
  {
    return _isRecurse;
  }
}
