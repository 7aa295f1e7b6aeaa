/*
 * Holds the inputs of a copied-files repair, namely source course id, target course id and target
 * directory, set once in the constructor and exposed only through getters.
 */
package blackboard.cms.commandline;

public class RepairCopiedFilesInput
{
  private String _sourceCourseId;
  private String _targetCourseId;
  private String _targetDirectory;

  public RepairCopiedFilesInput(String sourceCourseId, String targetCourseId,
      String targetDirectory)
  {
    _sourceCourseId = sourceCourseId;
    _targetCourseId = targetCourseId;
    _targetDirectory = targetDirectory;
  }

  public String getSourceCourseId()
  {
    return _sourceCourseId;
  }
  
  public String getTargetCourseId()
  {
    return _targetCourseId;
  }
  
  public String getTargetDirectory()
  {
    return _targetDirectory;
  }
}
