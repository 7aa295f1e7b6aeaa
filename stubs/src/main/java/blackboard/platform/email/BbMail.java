/*
 * Stand-in of the course-management server's e-mail message. send() does not send: it writes the
 * message as a text file (headers, blank line, body) into the folder of setting "bbconfig.mail.dir".
 */
package blackboard.platform.email;

import java.io.IOException;

public interface BbMail
{
  void setFrom(String address);

  void setTo(String address);

  void setSubject(String subject);

  void setBody(String body);

  /** The sender is not put in Bcc (the stand-in never adds the sender). */
  void doNotBccSender();

  void send() throws IOException;
}
