// Stand-in of the Bridelin storage server: a virus-scanner plug-in (named by the setting bridelin.virusScanner).
package com.bridelin.common.api;

public interface VirusScan2
{
  VirusScanResult scan(VirusScanFile file) throws PlugInException;
}
