// Stand-in of the Bridelin storage server: a file handed to a virus scanner.
package com.bridelin.common.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VirusScanFile extends File
{
  public VirusScanFile(String path)
  {
    super(path);
  }

  /** Copies this file into the directory under the given name; the copy is the one a scanner may change. */
  public VirusScanFile makeFilteredCopy(File directory, String name) throws IOException
  {
    VirusScanFile copy = new VirusScanFile(new File(directory, name).getPath());
    Files.copy(toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return copy;
  }
}
