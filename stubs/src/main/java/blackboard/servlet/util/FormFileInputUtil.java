/*
 * Stand-in of the course-management server's helper for file inputs of forms: names of the request
 * parameters of a file picked from the content system.
 */
package blackboard.servlet.util;

public class FormFileInputUtil
{
  private static final String CS_FILE_MONIKER = "cs";

  /** The name under which the content-system file upload handler is registered. */
  public static String getCSFileMonicker()
  {
    return CS_FILE_MONIKER;
  }

  /** The request parameter that carries the content-system path picked for the file input of the name. */
  public static String getFilePathParameterName(String name)
  {
    return name + "_" + CS_FILE_MONIKER + "FilePath";
  }
}
