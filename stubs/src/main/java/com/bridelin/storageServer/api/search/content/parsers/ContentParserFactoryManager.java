// Stand-in of the Bridelin storage server: the registered content parser factories (XYF_CONTENT_PARSERS), chosen by a
// file's MIME type or extension; text/* files without one are read as they are.
package com.bridelin.storageServer.api.search.content.parsers;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.impl.Db;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentParserFactoryManager
{
  private static final String SELECT = "SELECT name, class_name, extensions, mime_types FROM xyf_content_parsers ";

  private static final Map<String, ContentParserFactoryBase> INSTANCES = new HashMap<String, ContentParserFactoryBase>();

  public static ContentParserFactoryBase findByClassName(String p_className, Context p_ctx) throws BridelinException
  {
    List<ContentParserFactoryBase> l_found = load(p_ctx, "WHERE class_name = ? ORDER BY name", p_className);
    return l_found.isEmpty() ? null : l_found.get(0);
  }

  private static ContentParserFactoryBase[] getContentParserFactories(Context p_ctx) throws BridelinException
  {
    List<ContentParserFactoryBase> l_found = load(p_ctx, "ORDER BY name");
    return l_found.toArray(new ContentParserFactoryBase[l_found.size()]);
  }

  /** Registers a factory (class with a no-arg constructor) for files of the given extensions and MIME types. */
  public static ContentParserFactoryBase createContentParserFactory(String p_name, String p_className,
      String[] p_extensions, String[] p_mimeTypes, Context p_ctx) throws BridelinException
  {
    ContentParserFactoryBase l_factory = instance(p_name, p_className, p_extensions, p_mimeTypes);
    Db.update(connection(p_ctx), "INSERT INTO xyf_content_parsers (name, class_name, extensions, mime_types) "
        + "VALUES (?, ?, ?, ?)", p_name, p_className, join(p_extensions), join(p_mimeTypes));
    return l_factory;
  }

  public static void deleteContentParserFactory(ContentParserFactoryBase p_factory, Context p_ctx)
      throws BridelinException
  {
    Db.update(connection(p_ctx), "DELETE FROM xyf_content_parsers WHERE name = ?", p_factory.getName());
  }

  /** The factory for a file: the first registered one naming its MIME type, else its extension; null if none. */
  public static ContentParserFactory findContentParserFactory(FileSystemFile p_file, Context p_ctx)
      throws BridelinException
  {
    String l_mimeType = p_file.getFileMimeType();
    String l_name = p_file.getName();
    int l_dot = l_name.lastIndexOf('.');
    String l_extension = l_dot < 0 || l_name.indexOf('/', l_dot) >= 0 ? "" : l_name.substring(l_dot + 1);
    ContentParserFactoryBase[] l_factories = getContentParserFactories(p_ctx);
    for (ContentParserFactoryBase l_factory : l_factories)
    {
      if (l_mimeType != null && contains(l_factory.getParsableMimeTypes(), l_mimeType))
      {
        return l_factory;
      }
    }
    for (ContentParserFactoryBase l_factory : l_factories)
    {
      if (contains(l_factory.getParsableExtensions(), l_extension))
      {
        return l_factory;
      }
    }
    if (l_mimeType != null && l_mimeType.toLowerCase(Locale.ENGLISH).startsWith("text/"))
    {
      return new TextParserFactory();
    }
    return null;
  }

  private static boolean contains(String[] p_values, String p_value)
  {
    for (String l_value : p_values)
    {
      if (l_value.equalsIgnoreCase(p_value))
      {
        return true;
      }
    }
    return false;
  }

  private static List<ContentParserFactoryBase> load(Context p_ctx, String p_where, Object... p_args)
      throws BridelinException
  {
    List<String[]> l_rows = new ArrayList<String[]>();
    try
    {
      PreparedStatement l_stmt = Db.prepare(connection(p_ctx), SELECT + p_where, p_args);
      try
      {
        ResultSet l_rs = l_stmt.executeQuery();
        while (l_rs.next())
        {
          l_rows.add(new String[] { l_rs.getString(1), l_rs.getString(2), l_rs.getString(3), l_rs.getString(4) });
        }
      }
      finally
      {
        l_stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new StorageServerException("Cannot read the content parser factories", e);
    }
    List<ContentParserFactoryBase> l_factories = new ArrayList<ContentParserFactoryBase>();
    for (String[] l_row : l_rows)
    {
      l_factories.add(instance(l_row[0], l_row[1], split(l_row[2]), split(l_row[3])));
    }
    return l_factories;
  }

  /** One instance per registered name and class. */
  private static ContentParserFactoryBase instance(String p_name, String p_className, String[] p_extensions,
      String[] p_mimeTypes) throws BridelinException
  {
    synchronized (INSTANCES)
    {
      String l_key = p_name + "|" + p_className;
      ContentParserFactoryBase l_factory = INSTANCES.get(l_key);
      if (l_factory == null)
      {
        try
        {
          l_factory = (ContentParserFactoryBase) Class.forName(p_className).newInstance();
        }
        catch (ReflectiveOperationException | ClassCastException | LinkageError e)
        {
          throw new StorageServerException("Cannot create the content parser factory " + p_className, e);
        }
        INSTANCES.put(l_key, l_factory);
      }
      l_factory.setRegistration(p_name, p_extensions, p_mimeTypes);
      return l_factory;
    }
  }

  /** The connection of the context's transaction. */
  private static Connection connection(Context p_ctx) throws StorageServerException
  {
    return ((ContextImpl) p_ctx).getConnection();
  }

  private static String join(String[] p_values)
  {
    StringBuilder l_out = new StringBuilder();
    for (String l_value : p_values)
    {
      l_out.append(l_out.length() > 0 ? "," : "").append(l_value.trim());
    }
    return l_out.toString();
  }

  private static String[] split(String p_value)
  {
    List<String> l_values = new ArrayList<String>();
    for (String l_value : p_value == null ? new String[0] : p_value.split(","))
    {
      if (l_value.trim().length() > 0)
      {
        l_values.add(l_value.trim());
      }
    }
    return l_values.toArray(new String[l_values.size()]);
  }

  /** Reads text files as UTF-8. */
  private static class TextParserFactory extends ContentParserFactoryBase
  {
    @Override
    public ContentParser getContentParser(FileSystemFile p_file)
    {
      return new ContentParserBase(p_file)
      {
        @Override
        public Reader parse() throws IOException
        {
          return new InputStreamReader(new FileInputStream(getFile()), StandardCharsets.UTF_8);
        }
      };
    }
  }
}
