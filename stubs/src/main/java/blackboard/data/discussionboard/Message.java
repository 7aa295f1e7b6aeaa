/*
 * Stand-in of the course-management server's discussion message: a row of msg_main; replies are the
 * rows whose parent is this message.
 */
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class Message extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Message.class);

  private final List<Message> _responses = new ArrayList<Message>();

  public Message()
  {
    _bbAttributes.setId("ForumId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("Subject", null);
    _bbAttributes.setObject("Body", new FormattedText());
    _bbAttributes.setString("AttachmentFile", null);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public String getSubject()
  {
    return _bbAttributes.getSafeString("Subject");
  }

  public FormattedText getBody()
  {
    return (FormattedText) _bbAttributes.getObject("Body");
  }

  public void setBody(FormattedText body)
  {
    _bbAttributes.setObject("Body", body);
  }

  /** The attached file (msg_main.attachment_file), or null. */
  public MessageAttachment getAttachment()
  {
    String file = _bbAttributes.getString("AttachmentFile");
    return file == null ? null : new MessageAttachment(new BbFile(file));
  }

  /** The replies, filled when the message was loaded with its thread. */
  public List<Message> getResponses()
  {
    return _responses;
  }
}
