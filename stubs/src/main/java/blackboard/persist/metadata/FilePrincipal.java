/*
 * Stand-in of the course-management server's interface of plug-ins that find the storage-server
 * principal of a host object.
 */
package blackboard.persist.metadata;

public interface FilePrincipal
{
  /** The principal id for the object, or null when the object is not of this plug-in's kind. */
  String findPrincipal(Object obj) throws Exception;
}
