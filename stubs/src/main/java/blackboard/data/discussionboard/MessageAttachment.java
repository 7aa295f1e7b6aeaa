/*
 * Stand-in of the course-management server's file attached to a discussion message.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class MessageAttachment extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(MessageAttachment.class);

  private final BbFile _file;

  public MessageAttachment(BbFile file)
  {
    _file = file;
  }

  public BbFile getFile()
  {
    return _file;
  }
}
