/*
 * Stand-in of the course-management server's course syllabus (kept in an XML file of the course).
 */
package blackboard.data.syllabus;

import blackboard.base.FormattedText;

public class CourseSyllabus
{
  private FormattedText _description;
  private FormattedText _requiredMaterials;
  private FormattedText _learningObjectives;

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  public FormattedText getRequiredMaterials()
  {
    return _requiredMaterials;
  }

  public void setRequiredMaterials(FormattedText requiredMaterials)
  {
    _requiredMaterials = requiredMaterials;
  }

  public FormattedText getLearningObjectives()
  {
    return _learningObjectives;
  }

  public void setLearningObjectives(FormattedText learningObjectives)
  {
    _learningObjectives = learningObjectives;
  }
}
