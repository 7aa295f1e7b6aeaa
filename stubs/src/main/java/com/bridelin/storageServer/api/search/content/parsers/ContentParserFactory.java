// Stand-in of the Bridelin storage server: makes the content parsers of some MIME types.
package com.bridelin.storageServer.api.search.content.parsers;

import com.bridelin.storageServer.api.FileSystemFile;

public interface ContentParserFactory
{
  /** A parser of the file, or null if this factory cannot parse it. */
  ContentParser getContentParser(FileSystemFile p_file);

  String[] getParsableMimeTypes();
}
