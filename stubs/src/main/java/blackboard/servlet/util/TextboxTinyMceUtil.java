/*
 * Stand-in of the course-management server's helper of the text editor.
 */
package blackboard.servlet.util;

public class TextboxTinyMceUtil
{
  /**
   * The folder where a file embedded in the text is saved. Images of the editor's math plug-in would go
   * to their own folder; the stand-in editor has no math plug-in, so every file goes to the default folder.
   */
  public static String getWirisMathmlImageLocation(String text, String token, String defaultFolder)
  {
    return defaultFolder;
  }
}
