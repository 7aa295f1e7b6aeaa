/*
 * Stand-in of the course-management server's text of the WYSIWYG editor.
 */
package blackboard.servlet.data;

import blackboard.base.FormattedText;
import blackboard.util.XSSUtil;

public class WysiwygText
{
  private final FormattedText _text;

  /** The text and its type name (a FormattedText.Type; null: HTML, as the editor writes). */
  public static FormattedText getFormattedText(String text, String type)
  {
    FormattedText.Type t = type == null ? FormattedText.Type.HTML : FormattedText.Type.fromExternalString(type);
    return new FormattedText(text, t);
  }

  public WysiwygText(FormattedText text, String name, String hostName, String baseUrl)
  {
    _text = text;
  }

  /** The text, with script filtered out when encode is set. */
  public FormattedText getEncodedFormattedText(boolean encode, boolean filterAllContexts)
  {
    if (!encode || _text.getText() == null)
    {
      return _text;
    }
    return new FormattedText(XSSUtil.filter(_text.getText(), filterAllContexts), _text.getType());
  }
}
