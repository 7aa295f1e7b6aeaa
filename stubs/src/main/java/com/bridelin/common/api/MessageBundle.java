// Stand-in of the Bridelin storage server: a message bundle of one locale; a missing key yields the key.
package com.bridelin.common.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle
{
  private final ResourceBundle _bundle;

  MessageBundle(ResourceBundle bundle)
  {
    _bundle = bundle;
  }

  public String getString(String key)
  {
    try
    {
      return _bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
