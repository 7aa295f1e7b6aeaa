// Stand-in of the Bridelin storage server: a web application module (URL forms, account set-up).
package com.bridelin.storageServer.api.webApplication;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;

import javax.servlet.http.HttpServletRequest;

public interface WebApplicationModule
{
  String getEntryNameForURL(FileSystemEntry p_entry);

  void initializeUserAccount(UserBase p_user, VirtualServer p_accountVServer, boolean p_useDefaultTemplate)
      throws BridelinException;

  boolean needsAccountInitialization(UserBase p_user, Context p_context) throws BridelinException;

  String getWebdavServletInPrefix();

  String getWebdavServletOutPrefix();

  String getPrincipalServletInPrefix();

  String getPrincipalServletOutPrefix();

  String getAbsoluteURLWithTicketForEntry(FileSystemEntry p_entry, String p_ticketKey, HttpServletRequest p_request,
      String p_preferredLanguage);

  FileSystemEntry getEntryFromURLWithTicket(String p_URLWithTicket, Context p_context) throws BridelinException;
}
