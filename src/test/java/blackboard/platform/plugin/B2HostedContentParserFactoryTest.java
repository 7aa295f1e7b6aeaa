/*
 * Checks that the storage server indexes files of the MIME types plug-ins declare, using the
 * plug-ins' parsers. OpenDocumentParserFactory plays the plug-in: it declares one MIME type and
 * returns a parser that strips the tags from content.xml. The test registers
 * B2HostedContentParserFactory twice and expects one database row. It then stores an .odt and a
 * .png in a new user's home directory and reindexes that directory. A search for a unique word
 * must find exactly the .odt, and the factory must return no parser for the .png.
 */
package blackboard.platform.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.extension.B2HostedContentParserFactoryExtension;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.search.content.ContentSearch2;
import com.bridelin.storageServer.api.search.content.parsers.ContentParser;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The storage server indexes the files of the MIME types that plug-ins parse through the plug-ins' parsers. */
public class B2HostedContentParserFactoryTest
{
  /** The plug-in's parser: the text of an OpenDocument text is its content.xml without the tags. */
  public static class OpenDocumentParserFactory implements B2HostedContentParserFactoryExtension
  {
    public String getImplClassName()
    {
      return getClass().getName();
    }

    public String[] getParsableMimeTypes()
    {
      return new String[] { "application/vnd.oasis.opendocument.text" };
    }

    public ContentParser getContentParser(FileSystemFile file)
    {
      return new ContentParserBase(file)
      {
        @Override
        public Reader parse() throws IOException
        {
          ZipFile zip = new ZipFile(getFile());
          try
          {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // of content.xml as one token.
            Scanner xml = new Scanner(zip.getInputStream(zip.getEntry("content.xml")), "UTF-8").useDelimiter("\\A");
            // Each tag becomes a space so words in adjacent elements stay apart. For example,
            // "<text:p>Sighted an okapi1</text:p>" becomes " Sighted an okapi1 ". The string is
            // fully built before the finally block closes the zip.
            return new StringReader(xml.next().replaceAll("<[^>]*>", " "));
          }
          finally
          {
            zip.close();
          }
        }
      };
    }
  }

  @Test
  public void filesOfThePlugInsMimeTypesAreIndexedThroughThePlugInsParser() throws Exception
  {
    // Registering twice must still leave exactly one row for the factory class in
    // xyf_content_parsers.
    B2HostedContentParserFactory.registerFactory();
    B2HostedContentParserFactory.registerFactory();
    assertEquals(1, count("select count(*) from xyf_content_parsers where class_name = '"
                          + B2HostedContentParserFactory.class.getName() + "'"));

    // The nanoTime suffix makes a word that no earlier run indexed, so the search can match only
    // this run's file.
    String word = "okapi" + System.nanoTime();
    User user = TestHostData.user("b2parser", "NONE");
    TestHostData.enter(user, null);
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFile(
          home, "report.odt", new ByteArrayInputStream(odt("<text:p>Sighted an " + word + "</text:p>")),
          DuplicateFileHandling.ThrowError);
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFile(
          home, "photo.png", new ByteArrayInputStream(new byte[] { 1, 2 }), DuplicateFileHandling.ThrowError);
      VirtualServer vs = VirtualServer.getDefaultVirtualServer();
      // The entry id of the report is what the search result must list.
      FileSystemFile report = (FileSystemFile) FileSystem.findEntry(vs, home + "/report.odt", false, ctx);

      new ContentSearch2().getSearchIndex().reindex(0, null, 0, null, home, 5, false, 10);
      assertEquals("[" + report.getEntryID() + "]", new ContentSearch2().findEntryIDs(word, vs.getName()).toString());
      // image/png-style content is not among the parsable types, so the factory gives null instead
      // of a parser.
      assertNull(new B2HostedContentParserFactory().getContentParser(
          (FileSystemFile) FileSystem.findEntry(vs, home + "/photo.png", false, ctx)));
    }
    finally
    {
      // The content-system context is released, and the host left, even when an assertion fails.
      BridelinContextUtil.releaseContext(ctx);
      TestHostData.leave();
    }
  }

  /** An OpenDocument text of the paragraphs. */
  private static byte[] odt(String paragraphs) throws IOException
  {
    // Builds a zip holding only content.xml, which is all the parser reads. close() writes the
    // archive's end before the bytes are taken.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    zip.putNextEntry(new ZipEntry("content.xml"));
    zip.write(("<office:document-content><office:body><office:text>" + paragraphs
               + "</office:text></office:body></office:document-content>").getBytes("UTF-8"));
    zip.close();
    return bytes.toByteArray();
  }

  private static int count(String sql) throws Exception
  {
    // Reads the first column of the first row and always releases the connection, even if the
    // query fails.
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      ResultSet rs = con.createStatement().executeQuery(sql);
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
