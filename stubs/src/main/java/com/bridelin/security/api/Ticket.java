// Stand-in of the Bridelin storage server: a ticket (a key that grants a principal access). The store issues no
// tickets, so no user works through one.
package com.bridelin.security.api;

public class Ticket
{
  private final String _principalID;

  private Ticket(String principalID)
  {
    _principalID = principalID;
  }

  public static boolean isUsingTicket(UserBase user)
  {
    return false;
  }

  public String getPrincipalID()
  {
    return _principalID;
  }
}
