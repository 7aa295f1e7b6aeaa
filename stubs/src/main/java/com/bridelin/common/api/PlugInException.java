// Stand-in of the Bridelin storage server: an error raised by a plug-in.
package com.bridelin.common.api;

public class PlugInException extends BridelinException
{
  public PlugInException(String message)
  {
    super(message);
  }

  public PlugInException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
