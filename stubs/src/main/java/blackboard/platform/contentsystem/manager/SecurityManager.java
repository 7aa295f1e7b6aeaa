/*
 * Stand-in of the course-management server's permission manager of the content system.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.persist.PersistenceException;

public interface SecurityManager
{
  enum PermissionType
  {
    Readable, Writeable, Deletable, Permissionable
  }

  void updateAccessControl(String path, String principal, boolean bRead, boolean bWrite, boolean bDelete,
                           boolean bManagePermissions, boolean recursive)
    throws PersistenceException;
}
