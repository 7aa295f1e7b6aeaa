/*
 * Stand-in of the course-management server's availability status of a content item for a user.
 */
package blackboard.data.content;

import java.io.Serializable;

public class ContentStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final boolean _passesRule;

  public ContentStatus(boolean passesRule)
  {
    _passesRule = passesRule;
  }

  public boolean getPassesRule()
  {
    return _passesRule;
  }
}
