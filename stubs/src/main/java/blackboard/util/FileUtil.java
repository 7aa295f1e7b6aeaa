/*
 * Stand-in of the course-management server's file helpers. Encoded file names (as stored in course
 * folders and packages) keep letters, digits and ". _ - space ( ) ~ , +" and write every other byte
 * of the UTF-8 name as "!" and two hex digits.
 */
package blackboard.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil
{
  private static final char ESCAPE = '!';
  private static final String SAFE = "._- ()~,+";

  public static boolean exists(File file)
  {
    return file != null && file.exists();
  }

  /** Deletes the file, or the folder with everything in it; true when nothing is left. */
  public static boolean delete(File file)
  {
    if (file == null || !file.exists())
    {
      return true;
    }
    File[] children = file.isDirectory() ? file.listFiles() : null;
    if (children != null)
    {
      for (File child : children)
      {
        delete(child);
      }
    }
    return file.delete();
  }

  /** True when the folder has no entries (or does not exist). */
  public static boolean isDirectoryEmpty(File dir)
  {
    String[] entries = dir == null ? null : dir.list();
    return entries == null || entries.length == 0;
  }

  /** Whether the file lies in the folder (or below it); false when either is null. */
  public static boolean isFileInsideDirectory(File dir, File file)
  {
    if (dir == null || file == null)
    {
      return false;
    }
    try
    {
      String d = dir.getCanonicalPath();
      String f = file.getCanonicalPath();
      return f.startsWith(d.endsWith(File.separator) ? d : d + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /** Size in bytes of the file, or of everything in the folder. */
  public static long size(File file)
  {
    if (file == null || !file.exists())
    {
      return 0;
    }
    if (!file.isDirectory())
    {
      return file.length();
    }
    long total = 0;
    File[] children = file.listFiles();
    if (children != null)
    {
      for (File child : children)
      {
        total += size(child);
      }
    }
    return total;
  }

  /** The last part of a path or URL ('/' or '\' separated, query and fragment kept). */
  public static String getFileName(String path)
  {
    if (path == null)
    {
      return null;
    }
    int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(i + 1);
  }

  /** The extension without the dot ("" when none). */
  public static String getFileExtension(String fileName)
  {
    String name = getFileName(fileName);
    if (name == null)
    {
      return "";
    }
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** The path of the file relative to the base folder, with the platform's separators. */
  public static String getRelativePathName(File base, File file)
  {
    String b = base.getAbsolutePath();
    String f = file.getAbsolutePath();
    if (f.startsWith(b))
    {
      f = f.substring(b.length());
      while (f.startsWith(File.separator))
      {
        f = f.substring(1);
      }
    }
    return f;
  }

  /** The path with '/' and '\' turned into the platform's separator. */
  public static String formatPath(String path)
  {
    return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** The absolute paths of the direct entries of the folder (empty when it is no folder). */
  public static String[] getDirectoryListing(File dir)
  {
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null)
    {
      return new String[0];
    }
    String[] paths = new String[children.length];
    for (int i = 0; i < children.length; i++)
    {
      paths[i] = children[i].getAbsolutePath();
    }
    return paths;
  }

  /** The absolute paths of every file and folder below the folder. */
  public static String[] getDeepDirectoryListing(File dir)
  {
    List<String> paths = new ArrayList<String>();
    FileUtilEx.collect(dir, null, paths);
    return paths.toArray(new String[paths.size()]);
  }

  /** A reader of the UTF-8 text file (a leading byte-order mark is skipped). */
  public static Reader getPreparedFileReader(File file) throws IOException
  {
    PushbackInputStream in = new PushbackInputStream(new FileInputStream(file), 3);
    byte[] bom = new byte[3];
    int n = in.read(bom, 0, 3);
    if (n > 0 && !(n == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF))
    {
      in.unread(bom, 0, n);
    }
    return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
  }

  public static String encodeFileName(String name)
  {
    if (name == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : name.getBytes(StandardCharsets.UTF_8))
    {
      char c = (char) (b & 0xff);
      if (c < 128 && (Character.isLetterOrDigit(c) || SAFE.indexOf(c) >= 0))
      {
        sb.append(c);
      }
      else
      {
        sb.append(ESCAPE).append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  public static String decodeFileName(String name)
  {
    if (name == null || name.indexOf(ESCAPE) < 0)
    {
      return name;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++)
    {
      if (bytes[i] == ESCAPE && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]))
      {
        out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
        i += 2;
      }
      else
      {
        out.write(bytes[i]);
      }
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /** The name of the entry of the folder whose decoded name is the given name, or null. */
  public static String findEncodedFileName(File dir, String name)
  {
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null || name == null)
    {
      return null;
    }
    String encoded = encodeFileName(name);
    for (File child : children)
    {
      if (child.getName().equals(encoded) || name.equals(decodeFileName(child.getName())))
      {
        return child.getName();
      }
    }
    return null;
  }

  /** Hex MD5 of the UTF-8 name (a short, safe file name for a long one). */
  public static String encodeAsMd5Hash(String name)
  {
    try
    {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8)))
      {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Makes the missing parent folders of the file. */
  public static void makeDirs(File file)
  {
    FileUtilEx.mkdirs(file.getAbsoluteFile().getParentFile());
  }

  public static String readStringFromFile(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Writes the text as UTF-8, replacing the file. */
  public static void writeStringToFile(String text, File file) throws IOException
  {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Copies the stream into the file (replacing it); the stream is not closed. */
  public static void writeStreamToFile(InputStream in, File file) throws IOException
  {
    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The name without its extension. */
  public static String stripFileExtension(String name)
  {
    if (name == null)
    {
      return null;
    }
    int dot = name.lastIndexOf('.');
    int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return dot > sep ? name.substring(0, dot) : name;
  }

  /**
   * The file with its path normalized (no "." or ".." parts); when it does not exist, the entry of its
   * folder stored under the encoded form of its name, if there is one.
   */
  public static File getSafeFile(File file) throws IOException
  {
    File f = file.getCanonicalFile();
    if (!f.exists() && f.getParentFile() != null)
    {
      String encoded = findEncodedFileName(f.getParentFile(), f.getName());
      if (encoded != null)
      {
        return new File(f.getParentFile(), encoded);
      }
    }
    return f;
  }

  /** Removes scripts from the (UTF-8 text) file with XSSUtil.filter; true when the file was changed. */
  public static boolean xssFilterFile(File file) throws IOException
  {
    String text = readStringFromFile(file);
    String filtered = XSSUtil.filter(text, false);
    if (filtered.equals(text))
    {
      return false;
    }
    writeStringToFile(filtered, file);
    return true;
  }

  private static boolean isHex(byte b)
  {
    return (b >= '0' && b <= '9') || (b >= 'A' && b <= 'F') || (b >= 'a' && b <= 'f');
  }
}
