/*
 * Moves every group's file-exchange files for the course into private storage, parented to the
 * group's id. A failure in one group is logged with the group's title and the remaining groups are
 * still processed.
 */
package blackboard.cms.mover;

import blackboard.data.course.Group;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.group.fileexchange.GroupFile;
import blackboard.platform.group.fileexchange.GroupFileDAO;
import blackboard.platform.group.fileexchange.GroupFileManagerImpl;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class GroupFileMover extends FileMover
{

  protected void moveFiles() throws Exception
  {
    List<Group> groups = GroupDAO.get().loadByCourseId(_course.getId());
    for (Group group : groups)
    {
      try
      {
        handleGroup(group);
      }
      catch (Exception e)
      {
        // Catching per group keeps one bad group from stopping the rest of the course.
        logError(e, "error.move.group.file.msg", group.getTitle());
      }
    }
  }

  private void handleGroup(Group group) throws Exception
  {
    GroupFileDAO groupFileDAO = GroupFileDAO.get();
    Collection<GroupFile> groupFiles = groupFileDAO.loadByGroupId(group.getId());
    for (GroupFile gf : groupFiles)
    {
      File groupFileDir = GroupFileManagerImpl.getGroupFileDir(_course.getId(), group.getId(), gf.getId());
      File rawGroupFile = new File(groupFileDir, gf.getFileName());
      // The false returned for a missing file or exceeded quota is not checked, so the loop
      // continues.
      moveFileToPrivateFolder(rawGroupFile, group.getId());
    }
  }
}
