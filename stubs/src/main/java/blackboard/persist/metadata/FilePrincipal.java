/*
 * Stand-in of the course-management server's interface of plug-ins that find the storage-server
 * principal of a host object and give it access to a path.
 */
package blackboard.persist.metadata;

public interface FilePrincipal
{
  /** The principal id for the object, or null when the object is not of this plug-in's kind. */
  String findPrincipal(Object obj) throws Exception;

  /** Gives the object's principal access to the path; false when the object is not of this plug-in's kind. */
  boolean persistPrincipal(Object obj, String path) throws Exception;
}
