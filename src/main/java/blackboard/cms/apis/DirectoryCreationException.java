/*
 * Carries a checked failure from the directory creation and quota operations with an integer
 * reason code, so callers can tell failures apart through getReason instead of by parsing the
 * message.
 */
package blackboard.cms.apis;

public class DirectoryCreationException extends Exception
{

  private static final long serialVersionUID = -2239220862059233423L;
  
  // Reasons for errors.
  public static final int PARENT_DOES_NOT_EXIST               = 1;
  public static final int CAN_NOT_CREATE_AT_TOP_LEVEL         = 2;
  public static final int CAN_NOT_CREATE_IN_CUSTOM_DIRECTORY  = 3;
  public static final int USER_DOES_NOT_GET_DIRECTORY         = 4;
  public static final int USER_DOES_NOT_EXIST                 = 5;
  public static final int COURSE_DOES_NOT_EXIST               = 6;
  public static final int ENTRY_DOES_NOT_EXIST                = 7;
  public static final int ENTRY_NOT_DIRECTORY                 = 8;
  public static final int CAN_NOT_SET_QUOTA_ON_ENTRY          = 9;
  
  private final int _reason;
  
  public DirectoryCreationException(int reason, String msg)
  {
    super(msg);
    
    _reason = reason;
  }
  
  public DirectoryCreationException(int reason, String msg, Throwable t)
  {
    super(msg, t);
    
    _reason = reason;
  }
  
  public int getReason()
  {
    return _reason;
  }
}
