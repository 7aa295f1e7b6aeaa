/*
 * Stand-in of the course-management server's registry of data type extensions. The stand-in server
 * has no plug-ins that add data types, so no key has an extension.
 */
package blackboard.persist.datatypeext;

public class DataTypeExtensionFactory
{
  /** The extension of the data type name, or null. */
  public static DataTypeExtension getDataTypeExtensionByKey(String key)
  {
    return null;
  }
}
