/*
 * Stand-in of the course-management server's metadata-picker attribute value of a content item.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

public interface IMetadataPickerAttributeValues
{
  void setUserPreferenceId(Id userPreferenceId);
}
