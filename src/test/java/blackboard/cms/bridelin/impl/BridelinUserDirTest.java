/*
 * Checks how user names become home folder paths.
 */
package blackboard.cms.bridelin.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BridelinUserDirTest
{
  @Test
  public void homeFolderNamesEscapeWhatMayNotStandInAPath()
  {
    assertEquals("/users/ann.lee-2@x.org", BridelinUserDir.getUserHomeDirectory("ann.lee-2@x.org"));
    // Space, slash and colon become "=" plus two lowercase hex digits of the character code: 20,
    // 2f and 3a.
    assertEquals("/users/ann=20lee=2fx=3a", BridelinUserDir.getUserHomeDirectory("ann lee/x:"));
    // A name made only of dots is escaped as well, while dots inside a longer name stay.
    assertEquals("/users/=2e", BridelinUserDir.getUserHomeDirectory("."));
    assertEquals("/users/=2e=2e", BridelinUserDir.getUserHomeDirectory(".."));
    assertEquals("/users/\u00e9mile", BridelinUserDir.getUserHomeDirectory("\u00e9mile"));
    // The guest, a name holding "=" and the empty name all map to "/" instead of a home folder.
    assertEquals("/", BridelinUserDir.getUserHomeDirectory("guest"));
    assertEquals("/", BridelinUserDir.getUserHomeDirectory("a=b"));
    assertEquals("/", BridelinUserDir.getUserHomeDirectory(""));
  }
}
