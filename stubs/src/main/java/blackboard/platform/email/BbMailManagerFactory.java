/*
 * Stand-in of the course-management server's e-mail manager factory: messages are written as files
 * into the folder of setting "bbconfig.mail.dir" (default data/mail), one file per message.
 */
package blackboard.platform.email;

import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared manager makes messages that send writes as UTF-8 files: a recipient failing
 * AddressUtil throws IOException before any file exists, and names join a millisecond timestamp
 * with a counter so messages sent together differ.
 */
public class BbMailManagerFactory
{
  private static final BbMailManager INSTANCE = new FolderMailManager();

  public static BbMailManager getInstance()
  {
    return INSTANCE;
  }

  private static class FolderMailManager implements BbMailManager
  {
    private final AtomicInteger _counter = new AtomicInteger();

    public BbMail createMessage()
    {
      return new FolderMail(this);
    }

    File nextFile()
    {
      File dir = new File(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.mail.dir", "data/mail"));
      dir.mkdirs();
      String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
      return new File(dir, stamp + "-" + _counter.incrementAndGet() + ".eml");
    }
  }

  private static class FolderMail implements BbMail
  {
    private final FolderMailManager _manager;
    private String _from;
    private String _to;
    private String _subject = "";
    private String _body = "";

    FolderMail(FolderMailManager manager)
    {
      _manager = manager;
    }

    public void setFrom(String address)
    {
      _from = address;
    }

    public void setTo(String address)
    {
      _to = address;
    }

    public void setSubject(String subject)
    {
      _subject = subject == null ? "" : subject;
    }

    public void setBody(String body)
    {
      _body = body == null ? "" : body;
    }

    public void doNotBccSender()
    {
    }

    public void send() throws IOException
    {
      if (!AddressUtil.isValidAddress(_to))
      {
        throw new IOException("Invalid recipient address: " + _to);
      }
      Writer out = new OutputStreamWriter(new FileOutputStream(_manager.nextFile()), "UTF-8");
      try
      {
        out.write("Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()) + "\n");
        out.write("From: " + (_from == null ? "" : _from) + "\n");
        out.write("To: " + _to + "\n");
        out.write("Subject: " + _subject.replace('\n', ' ') + "\n");
        out.write("Content-Type: text/plain; charset=UTF-8\n\n");
        out.write(_body);
        out.write("\n");
      }
      finally
      {
        out.close();
      }
    }
  }
}
