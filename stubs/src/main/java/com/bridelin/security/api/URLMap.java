// Stand-in of the Bridelin storage server: one folder of the principal URL space (URL and display name).
package com.bridelin.security.api;

public interface URLMap
{
  String getURL();

  String getDisplayName();
}
