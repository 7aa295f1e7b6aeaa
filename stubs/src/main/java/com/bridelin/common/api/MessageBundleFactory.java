// Stand-in of the Bridelin storage server: finds message bundles (class-path properties) for a request's locale.
package com.bridelin.common.api;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class MessageBundleFactory
{
  public static MessageBundle getPreferredMessageBundle(String name, HttpServletRequest req)
  {
    Locale locale = req == null || req.getLocale() == null ? Locale.getDefault() : req.getLocale();
    try
    {
      return new MessageBundle(ResourceBundle.getBundle(name, locale));
    }
    catch (MissingResourceException e)
    {
      return new MessageBundle(null);
    }
  }
}
