// Stand-in of the Bridelin storage server: a virtual server (a name space of entries). The servers are named
// by the setting bridelin.virtualServers (comma-separated); the first one is the default.
package com.bridelin.common.api;

import blackboard.platform.config.ConfigurationServiceFactory;

public class VirtualServer
{
  private final String _name;

  private VirtualServer(String name)
  {
    _name = name;
  }

  public static VirtualServer find(String name)
  {
    if (name == null)
    {
      return null;
    }
    for (String known : names())
    {
      if (known.equalsIgnoreCase(name.trim()))
      {
        return new VirtualServer(known);
      }
    }
    return null;
  }

  public static VirtualServer getDefaultVirtualServer()
  {
    return new VirtualServer(names()[0]);
  }

  /** All virtual servers of the installation. */
  public static VirtualServer[] getVirtualServers()
  {
    String[] names = names();
    VirtualServer[] servers = new VirtualServer[names.length];
    for (int i = 0; i < names.length; i++)
    {
      servers[i] = new VirtualServer(names[i]);
    }
    return servers;
  }

  private static String[] names()
  {
    String value = ConfigurationServiceFactory.getInstance().getBbProperty("bridelin.virtualServers", "default");
    String[] names = value.split(",");
    for (int i = 0; i < names.length; i++)
    {
      names[i] = names[i].trim();
    }
    return names;
  }

  public String getName()
  {
    return _name;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof VirtualServer && ((VirtualServer) obj)._name.equals(_name);
  }

  @Override
  public int hashCode()
  {
    return _name.hashCode();
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
