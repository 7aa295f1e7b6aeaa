/*
 * Stand-in of the course-management server's metadata-picker display preference of a content item.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

public interface IMetadataPickerUserPreference
{
  enum FormatType
  {
    TABULAR, CONDENSED
  }

  Id getId();

  void setAssociationId(Id id);
}
