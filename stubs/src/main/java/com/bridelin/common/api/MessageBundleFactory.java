// Stand-in of the Bridelin storage server: finds message bundles (class-path properties) for a request's locale.
package com.bridelin.common.api;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class MessageBundleFactory
{
  public static MessageBundle getPreferredMessageBundle(String name, HttpServletRequest req)
  {
    return new MessageBundle(ResourceBundle.getBundle(name, req == null ? Locale.getDefault() : req.getLocale()));
  }
}
