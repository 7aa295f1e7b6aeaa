/*
 * Stand-in of the course-management server's metadata manager of the content system.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;

import org.w3c.dom.Element;

public interface MetadataManager
{
  /** The area of the server whose item carries metadata. */
  enum ContentArea
  {
    COURSECONTENT, DISCUSSIONBOARD, PORTFOLIOS
  }

  IMetadataPickerUserPreference unmarshallPickerUserPreferenceElement(Element rootElement);
}
