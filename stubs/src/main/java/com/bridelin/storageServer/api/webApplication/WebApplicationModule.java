// Stand-in of the Bridelin storage server: a web application module (the prefixes of its servlets).
package com.bridelin.storageServer.api.webApplication;

public interface WebApplicationModule
{
  String getWebdavServletInPrefix();

  String getPrincipalServletInPrefix();

  String getPrincipalServletOutPrefix();
}
