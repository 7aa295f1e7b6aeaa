/*
 * Stand-in of the course-management server's formatted text mapping: the text in a long text column
 * and its type in a second column ('H' html, 'S' smart text, 'P' plain text).
 */
package blackboard.persist.impl.mapping;

import blackboard.base.FormattedText;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FormattedTextMapping extends AbstractMapping
{
  private final String _textColumn;
  private final String _typeColumn;

  public FormattedTextMapping(String strName, String strTextColumn, String strTypeColumn, Use eInsertUse,
                              Use eUpdateUse)
  {
    super(strName, eInsertUse, eUpdateUse, false);
    _textColumn = strTextColumn;
    _typeColumn = strTypeColumn;
  }

  public String[] getColumns()
  {
    return new String[] {_textColumn, _typeColumn};
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    String text = DbUtil.getClob(BbDatabase.getDefaultInstance(), rst, buildColumnName(strTableAlias, _textColumn), null);
    String type = rst.getString(buildColumnName(strTableAlias, _typeColumn));
    if (text == null && type == null)
    {
      return null;
    }
    return new FormattedText(text, typeOf(type));
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    FormattedText ft = (FormattedText) obj;
    DbUtil.setClob(BbDatabase.getDefaultInstance(), stmt, nStartPos, ft == null ? null : ft.getText());
    DbUtil.setString(stmt, nStartPos + 1, ft == null ? null : codeOf(ft.getType()));
    return 2;
  }

  private static FormattedText.Type typeOf(String code)
  {
    if ("H".equals(code))
    {
      return FormattedText.Type.HTML;
    }
    if ("P".equals(code))
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    return FormattedText.Type.SMART_TEXT;
  }

  private static String codeOf(FormattedText.Type type)
  {
    return type == FormattedText.Type.HTML ? "H" : (type == FormattedText.Type.PLAIN_TEXT ? "P" : "S");
  }
}
