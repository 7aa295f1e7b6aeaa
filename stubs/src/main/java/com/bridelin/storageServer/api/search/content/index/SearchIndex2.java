// Stand-in of the Bridelin storage server: builds the Lucene full-text index of the stored files. The text of a file
// comes from the content parser that ContentParserFactoryManager picks for it.
package com.bridelin.storageServer.api.search.content.index;

import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.search.content.parsers.ContentParser;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserBase;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactory;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactoryManager;
import com.bridelin.storageServer.impl.Db;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;
import org.apache.lucene.util.Version;

public class SearchIndex2
{
  public static final Version VERSION = Version.LUCENE_29;
  public static final String ENTRY_ID = "entryid";
  public static final String VIRTUAL_SERVER = "vserver";
  public static final String CONTENT = "content";

  private final File _location;

  public SearchIndex2(File p_location)
  {
    _location = p_location;
  }

  public static Analyzer analyzer()
  {
    return new StandardAnalyzer(VERSION);
  }

  /** The index folder, locked with a write.lock file (which the full-text tool's UNLOCK removes). */
  public static Directory openDirectory(File p_location) throws IOException
  {
    return FSDirectory.open(p_location, new SimpleFSLockFactory(p_location));
  }

  /**
   * Indexes the text of the files below p_path (null: of all files; the index is then built anew, otherwise the files
   * are replaced in it). Stops after p_maxMinutes (0 or less: no limit). p_mergeFactor is Lucene's merge factor;
   * p_optimize optimizes the index at the end; the index is committed every p_commitInterval files. The other
   * limits (first file number, virtual server, time of the last change) are not used.
   */
  public void reindex(long p_firstFileID, String p_virtualServer, int p_maxMinutes, Date p_changedSince, String p_path,
      int p_mergeFactor, boolean p_optimize, int p_commitInterval) throws BridelinException, IOException
  {
    long l_deadline = p_maxMinutes > 0 ? System.currentTimeMillis() + p_maxMinutes * 60000L : Long.MAX_VALUE;
    boolean l_rebuild = p_path == null;
    if (!_location.exists() && !_location.mkdirs())
    {
      throw new IOException("Cannot create the index folder " + _location);
    }
    Context l_ctx = AdminUtil.getContextForAdmin("SearchIndex2.reindex");
    Directory l_dir = openDirectory(_location);
    try
    {
      // a limited run on a folder without an index yet starts the index
      IndexWriter l_writer = new IndexWriter(l_dir, analyzer(), l_rebuild || !IndexReader.indexExists(l_dir),
          IndexWriter.MaxFieldLength.UNLIMITED);
      try
      {
        if (p_mergeFactor >= 2)
        {
          l_writer.setMergeFactor(p_mergeFactor);
        }
        int l_count = 0;
        for (String[] l_file : listFiles(l_ctx, p_path))
        {
          if (System.currentTimeMillis() > l_deadline)
          {
            break;
          }
          indexFile(l_writer, l_ctx, l_file[0], l_file[1], !l_rebuild);
          if (p_commitInterval > 0 && ++l_count % p_commitInterval == 0)
          {
            l_writer.commit();
          }
        }
        if (p_optimize)
        {
          l_writer.optimize();
        }
      }
      finally
      {
        l_writer.close();
      }
    }
    finally
    {
      l_dir.close();
      l_ctx.rollbackContext();
    }
  }

  /** Virtual server and path of the files to index (below p_path unless null), by number. */
  private static List<String[]> listFiles(Context p_ctx, String p_path) throws StorageServerException
  {
    StringBuilder l_sql = new StringBuilder("SELECT u.virtual_server, u.file_name FROM xyf_files f "
        + "JOIN xyf_urls u ON u.file_id = f.file_id WHERE f.entry_type = 'F'");
    List<Object> l_args = new ArrayList<Object>();
    if (p_path != null)
    {
      l_sql.append(" AND u.file_name LIKE ? ESCAPE '\\'");
      l_args.add(Db.below(p_path));
    }
    l_sql.append(" ORDER BY f.file_id");
    List<String[]> l_files = new ArrayList<String[]>();
    try
    {
      PreparedStatement l_stmt = Db.prepare(((ContextImpl) p_ctx).getConnection(), l_sql.toString(), l_args.toArray());
      try
      {
        ResultSet l_rs = l_stmt.executeQuery();
        while (l_rs.next())
        {
          l_files.add(new String[] { l_rs.getString(1), l_rs.getString(2) });
        }
      }
      finally
      {
        l_stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot list the files to index", e);
    }
    return l_files;
  }

  private static void indexFile(IndexWriter p_writer, Context p_ctx, String p_virtualServer, String p_path,
      boolean p_replace) throws IOException
  {
    ContentParser l_parser = null;
    try
    {
      FileSystemEntry l_entry = FileSystem.findEntry(VirtualServer.find(p_virtualServer), p_path, false, p_ctx);
      if (!(l_entry instanceof FileSystemFile))
      {
        return;
      }
      FileSystemFile l_file = (FileSystemFile) l_entry;
      if (p_replace)
      {
        p_writer.deleteDocuments(new Term(ENTRY_ID, l_file.getEntryID()));
      }
      ContentParserFactory l_factory = ContentParserFactoryManager.findContentParserFactory(l_file, p_ctx);
      l_parser = l_factory == null ? null : l_factory.getContentParser(l_file);
      if (l_parser == null)
      {
        return;
      }
      Reader l_text = l_parser.parse();
      try
      {
        Document l_doc = new Document();
        l_doc.add(new Field(ENTRY_ID, l_file.getEntryID(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        l_doc.add(new Field(VIRTUAL_SERVER, p_virtualServer, Field.Store.YES, Field.Index.NOT_ANALYZED));
        l_doc.add(new Field(CONTENT, l_text));
        p_writer.addDocument(l_doc);
      }
      finally
      {
        l_text.close();
      }
    }
    catch (BridelinException e)
    {
      LogServiceFactory.getInstance().logWarning("Cannot index " + p_path, e);
    }
    catch (IOException | RuntimeException e)
    {
      // a file the parser cannot read is left out of the index
      LogServiceFactory.getInstance().logWarning("Cannot index the text of " + p_path, e);
    }
    finally
    {
      if (l_parser instanceof ContentParserBase)
      {
        ((ContentParserBase) l_parser).close();
      }
    }
  }
}
