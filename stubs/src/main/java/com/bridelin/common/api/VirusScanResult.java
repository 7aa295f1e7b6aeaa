// Stand-in of the Bridelin storage server: the verdict of a virus scanner.
package com.bridelin.common.api;

public class VirusScanResult
{
  private final String _scannerName;
  private final VirusScanFile _fixedFile;

  private VirusScanResult(String scannerName, VirusScanFile fixedFile)
  {
    _scannerName = scannerName;
    _fixedFile = fixedFile;
  }

  public static VirusScanResult fileWasClean()
  {
    return new VirusScanResult(null, null);
  }

  /** The scanner changed the content; the fixed content is in the given file. */
  public static VirusScanResult fileWasFixed(String scannerName, VirusScanFile fixedFile)
  {
    return new VirusScanResult(scannerName, fixedFile);
  }

  public boolean wasFixed()
  {
    return _fixedFile != null;
  }

  public String getScannerName()
  {
    return _scannerName;
  }

  public VirusScanFile getFixedFile()
  {
    return _fixedFile;
  }
}
