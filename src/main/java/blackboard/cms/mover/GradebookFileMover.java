/*
 * Moves a course's gradebook attempt files into private content-system storage, with individual
 * attempt files handled first, then group attempt files, each stored under its attempt's id. The
 * local attempt folder is then emptied and pruned. Any exception in a pass stops the whole run,
 * because unlike the other movers nothing here catches per item.
 */
package blackboard.cms.mover;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptFileDAO;

import java.io.File;
import java.util.List;

public class GradebookFileMover extends FileMover
{
  private GradebookFileManager _gradeFileMgr;

  protected void moveFiles() throws Exception
  {
    // Must be set before the handlers run, because both attempt-directory lookups use it.
    _gradeFileMgr = (GradebookFileManager)FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);
      handleIndividualAttempts();  
      handleGroupAttempts();
      // Runs after both passes, so anything still under the course's attempt folder, including
      // files whose move returned false, is deleted.
      deleteAttemptDir();
  }

  private void deleteAttemptDir()
  {
    File attemptDir = new File(getCourseDir(), "attempt");
    // The contents are removed first so that the now-empty folder can be pruned next.
    deleteDirectoryContents(attemptDir);
    deleteEmptyDirectories(attemptDir);
  }

  private void handleIndividualAttempts() throws Exception
  {
    OutcomeDefinitionDbLoader outcomeDefLoader = (OutcomeDefinitionDbLoader)OutcomeDefinitionDbLoader.Default.getInstance();
    AttemptFileDbLoader attemptFileLoader = (AttemptFileDbLoader)AttemptFileDbLoader.Default.getInstance();
    List<OutcomeDefinition> outcomeDefs = outcomeDefLoader.loadByCourseId(_course.getId());
    for (OutcomeDefinition od : outcomeDefs)
    {
      List<AttemptFile> attemptFiles = attemptFileLoader.loadByOutcomeDefinitionId(od.getId(), null);
      for (AttemptFile attemptFile : attemptFiles)
      {
        // The attempt folder is keyed by course, attempt id and file type; the stored file name is
        // appended to it.
        File targetFile = new File(getAttemptDir(attemptFile), attemptFile.getName());
        // The boolean result is not checked; the attempt id becomes the parent of the stored file.
        moveFileToPrivateFolder(targetFile, attemptFile.getAttemptId());
      }
    }
  }

  private File getAttemptDir(AttemptFile attemptFile) throws Exception
  {
    return _gradeFileMgr.getAttemptDirectory(_course.getId(), attemptFile.getAttemptId(), attemptFile.getFileType());
  }

  private void handleGroupAttempts() throws Exception
  {
    GroupAttemptDAO groupAttemptDAO = GroupAttemptDAO.get();
    GroupAttemptFileDAO groupAttemptFileDAO = GroupAttemptFileDAO.get();
    List<GroupAttempt> groupAttempts = groupAttemptDAO.loadByCourse(_course.getId());
    for (GroupAttempt groupAttempt : groupAttempts)
    {
      List<GroupAttemptFile> attemptFiles = groupAttemptFileDAO.loadByGroupAttemptId(groupAttempt.getId());
      for (GroupAttemptFile attemptFile : attemptFiles)
      {
        File targetFile = new File(getGroupAttemptDir(attemptFile), attemptFile.getName());
        // Group attempt files are parented to the group attempt's id rather than to an individual
        // attempt.
        moveFileToPrivateFolder(targetFile, groupAttempt.getId());
      }
    }
  }

  private File getGroupAttemptDir(GroupAttemptFile attemptFile) throws Exception
  {
    // Uses the same attempt-directory lookup as individual attempts, keyed by the group attempt
    // id.
    return _gradeFileMgr.getAttemptDirectory(_course.getId(), attemptFile.getGroupAttemptId(),
                                             attemptFile.getFileType());
  }
}
