// Stand-in of the Bridelin storage server: base of the registered content parser factories.
package com.bridelin.storageServer.api.search.content.parsers;

import com.bridelin.storageServer.api.FileSystemFile;

public abstract class ContentParserFactoryBase implements ContentParserFactory
{
  private String _name;
  private String[] _extensions = new String[0];
  private String[] _mimeTypes = new String[0];

  public ContentParserFactoryBase()
  {
  }

  public abstract ContentParser getContentParser(FileSystemFile p_file);

  /** Set from the factory's registration. */
  void setRegistration(String p_name, String[] p_extensions, String[] p_mimeTypes)
  {
    _name = p_name;
    _extensions = p_extensions;
    _mimeTypes = p_mimeTypes;
  }

  public String getName()
  {
    return _name;
  }

  public String[] getParsableExtensions()
  {
    return _extensions.clone();
  }

  public String[] getParsableMimeTypes()
  {
    return _mimeTypes.clone();
  }
}
