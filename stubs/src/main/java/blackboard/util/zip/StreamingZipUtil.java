/*
 * Stand-in of the course-management server's streaming zip helper.
 */
package blackboard.util.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StreamingZipUtil
{
  public static final StreamingZipUtil Default = new StreamingZipUtil();

  /** Extracts every entry of the stream below the folder (entries leading outside it are refused). */
  public void unzip(ZipInputStream zis, File dir) throws IOException
  {
    String root = dir.getCanonicalPath() + File.separator;
    byte[] buf = new byte[8192];
    for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
    {
      File target = new File(dir, entry.getName());
      if (!target.getCanonicalPath().startsWith(root))
      {
        throw new IOException("Zip entry outside the target folder: " + entry.getName());
      }
      if (entry.isDirectory())
      {
        target.mkdirs();
        continue;
      }
      target.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(target);
      try
      {
        for (int n; (n = zis.read(buf)) > 0;)
        {
          out.write(buf, 0, n);
        }
      }
      finally
      {
        out.close();
      }
    }
  }
}
