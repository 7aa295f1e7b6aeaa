package blackboard.cms.apis;

/**
 * The exception to throw if the access control can not be setup or changed.
 * 
 *
 */
public class AccessControlException extends Exception
{

  private static final long serialVersionUID = 6852055881330562726L;
  // The reason codes.
  public static final int ENTRY_DOES_NOT_EXIST = 1;
  public static final int USER_DOES_NOT_EXIST  = 2;
  public static final int COURSE_DOES_NOT_EXIST = 3;
  public static final int INVALID_ROLE = 4;
  public static final int ENTRY_IS_NOT_DIRECTORY = 5;
  
  // Instance data.
  private final int _reason;
  
  /**
   * The reason is fixed at construction. Its values overlap numerically with
   * DirectoryCreationException's codes, so compare only against this class's constants.
   */
  public AccessControlException(int reason, String msg)
  {
    super(msg);
    
    _reason = reason;
  }
  
  public AccessControlException(int reason, String msg, Throwable t)
  {
    super(msg, t);
    
    _reason = reason;
  }
  
  public int getReason()
  {
    return _reason;
  }
}
