// Stand-in of the Bridelin storage server: installer helpers. m_okChars tells which characters (by code) may stand
// in a user name as they are when the name is used in paths (letters, digits and "-_.@+"); others get escaped.
package com.bridelin.installer.util;

public class InstallerUtil
{
  private static final boolean[] m_okChars = okChars();

  private static boolean[] okChars()
  {
    boolean[] ok = new boolean[128];
    for (char c = 0; c < ok.length; c++)
    {
      ok[c] = Character.isLetterOrDigit(c) || "-_.@+".indexOf(c) >= 0;
    }
    return ok;
  }
}
