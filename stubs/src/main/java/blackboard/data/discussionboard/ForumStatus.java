/*
 * Stand-in of the course-management server's forum status: whether the forum is enabled ("Y"/"N").
 */
package blackboard.data.discussionboard;

import java.io.Serializable;

public class ForumStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String _isEnabled;

  public ForumStatus(String isEnabled)
  {
    _isEnabled = isEnabled;
  }

  public String getIsEnabled()
  {
    return _isEnabled;
  }
}
