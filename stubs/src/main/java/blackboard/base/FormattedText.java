/*
 * Stand-in of the course-management server's formatted text: a text and its format type.
 */
package blackboard.base;

import java.io.Serializable;

public class FormattedText implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final class Type extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    public static final Type HTML = new Type("HTML");
    public static final Type SMART_TEXT = new Type("SMART_TEXT");
    public static final Type PLAIN_TEXT = new Type("PLAIN_TEXT");
    public static final Type DEFAULT = (Type) defineDefault(SMART_TEXT);

    private Type(String name)
    {
      super(name);
    }

    public static Type fromExternalString(String s)
    {
      return (Type) BbEnum.fromExternalString(s, Type.class);
    }
  }

  private final String _text;
  private final Type _type;

  public FormattedText()
  {
    this("", Type.DEFAULT);
  }

  public FormattedText(String text, Type type)
  {
    _text = text;
    _type = type == null ? Type.DEFAULT : type;
  }

  public String getText()
  {
    return _text;
  }

  public Type getType()
  {
    return _type;
  }

  /** The text as HTML: plain and smart text have their line breaks turned into breaks. */
  public String getFormattedText()
  {
    if (_text == null || _type == Type.HTML)
    {
      return _text;
    }
    String s = _text;
    if (_type == Type.PLAIN_TEXT)
    {
      s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    return s.replace("\r\n", "\n").replace("\n", "<br />");
  }

  @Override
  public String toString()
  {
    return _text;
  }
}
