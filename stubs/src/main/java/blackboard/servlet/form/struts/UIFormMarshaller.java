/*
 * Stand-in of the course-management server's marshaller between form fields and page elements.
 */
package blackboard.servlet.form.struts;

import blackboard.base.FormattedText;
import blackboard.data.IBbObject;
import blackboard.persist.Id;
import blackboard.platform.forms.Field;
import blackboard.servlet.form.IViewableElement;

import java.text.DateFormat;
import java.util.Calendar;

public class UIFormMarshaller
{
  private static final UIFormMarshaller INSTANCE = new UIFormMarshaller();

  public static UIFormMarshaller getInstance()
  {
    return INSTANCE;
  }

  /** The element showing the field's attribute of the object (a data object with BbAttributes), as HTML. */
  public Object createElement(Field field, Object value, String mode)
  {
    Object attribute = null;
    if (value instanceof IBbObject && field.getAttributeName() != null)
    {
      attribute = ((IBbObject) value).getBbAttributes().getObject(field.getAttributeName());
    }
    final String display = toDisplayString(attribute);
    return new IViewableElement()
    {
      public String getDisplayValue()
      {
        return display;
      }
    };
  }

  private static String toDisplayString(Object value)
  {
    if (value == null)
    {
      return null;
    }
    if (value instanceof FormattedText)
    {
      return ((FormattedText) value).getFormattedText();
    }
    String s;
    if (value instanceof Calendar)
    {
      s = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(((Calendar) value).getTime());
    }
    else if (value instanceof Id)
    {
      s = ((Id) value).toExternalString();
    }
    else
    {
      s = String.valueOf(value);
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
