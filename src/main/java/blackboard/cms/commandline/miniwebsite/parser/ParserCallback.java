/*
 * Lets link handlers pass referenced file paths back to the caller and flag the current file as
 * changed.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import com.bridelin.storageServer.api.FileSystemEntry;

public interface ParserCallback {

  public FileSystemEntry processCSFileByPath(String entryName) throws Exception;

  public void setCurrentFileUpdated(boolean contentModified);
}
