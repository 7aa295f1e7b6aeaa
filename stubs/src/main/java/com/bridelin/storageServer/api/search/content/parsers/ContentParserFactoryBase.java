// Stand-in of the Bridelin storage server: base of the registered content parser factories.
package com.bridelin.storageServer.api.search.content.parsers;

public abstract class ContentParserFactoryBase implements ContentParserFactory
{
  private String _name;
  private String[] _extensions;
  private String[] _mimeTypes;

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
    return _extensions;
  }

  public String[] getParsableMimeTypes()
  {
    return _mimeTypes;
  }
}
