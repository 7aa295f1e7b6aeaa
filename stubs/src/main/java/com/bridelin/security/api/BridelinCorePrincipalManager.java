// Stand-in of the Bridelin storage server: the core principal services (the configured principal manager, tickets).
package com.bridelin.security.api;

import com.bridelin.storageServer.impl.PlugIns;

public class BridelinCorePrincipalManager
{
  BridelinCorePrincipalManager()
  {
  }

  public UserBase getUnauthenticatedPrincipal()
  {
    return PlugIns.getPrincipalManager().getUnauthenticatedPrincipal();
  }

  /** The ticket with the given key; the store issues no tickets, so there is none. */
  public Ticket findTicketByTicketKey(String ticketKey)
  {
    return null;
  }
}
