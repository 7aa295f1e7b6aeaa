// Stand-in of the Bridelin storage server: a ticket (a key that grants a principal access). The store issues no
// tickets, so no user works through one.
package com.bridelin.security.api;

public abstract class Ticket
{
  public static boolean isUsingTicket(UserBase user)
  {
    return false;
  }

  public abstract String getPrincipalID();
}
