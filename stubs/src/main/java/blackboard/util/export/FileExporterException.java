/*
 * Stand-in of the course-management server's file export error.
 */
package blackboard.util.export;

public class FileExporterException extends Exception
{
  private static final long serialVersionUID = 1L;

  public enum Type
  {
    General, DuplicateFile
  }

  private final Type _type;

  public FileExporterException(String message)
  {
    this(Type.General, message, null);
  }

  public FileExporterException(Throwable cause)
  {
    this(Type.General, cause == null ? null : cause.getMessage(), cause);
  }

  public FileExporterException(String message, Throwable cause)
  {
    this(Type.General, message, cause);
  }

  public FileExporterException(Type type, String message, Throwable cause)
  {
    super(message, cause);
    _type = type;
  }

  public Type getType()
  {
    return _type;
  }
}
