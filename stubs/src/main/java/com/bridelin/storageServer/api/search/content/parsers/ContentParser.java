// Stand-in of the Bridelin storage server: extracts the text of a file for the full-text index.
package com.bridelin.storageServer.api.search.content.parsers;

import java.io.IOException;
import java.io.Reader;

public interface ContentParser
{
  /** The text of the file. */
  Reader parse() throws IOException;
}
