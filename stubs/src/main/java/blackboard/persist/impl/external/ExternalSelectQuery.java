/*
 * Stand-in of the course-management server's external (resource-defined) select query: its SQL may hold
 * ":name" parameters (setValue), if/else/end comments (setVariable) and "map N alias" comments (select lists).
 */
package blackboard.persist.impl.external;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalSelectQuery extends SelectQuery
{
  private static final Pattern DIRECTIVE = Pattern.compile("/\\*\\s*(if\\s+(!?)\\s*(\\w+)|else|end|map\\s+(\\d+)\\s+(\\w+))\\s*\\*/");

  private final String _name;
  private final String _sqlText;
  private final List<DbObjectMap> _maps = new ArrayList<DbObjectMap>();
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private final Set<String> _variables = new HashSet<String>();
  private final Map<Integer, String> _aliases = new HashMap<Integer, String>();
  private RowHandler _rowHandler;
  private ResultHandler _resultHandler;
  private DbUnmarshaller _unmarshaller;

  public ExternalSelectQuery(String name, String sqlText)
  {
    _name = name;
    _sqlText = sqlText;
  }

  public void addMap(DbObjectMap map)
  {
    _maps.add(map);
  }

  public void setValue(String name, Object value)
  {
    _values.put(name, value);
  }

  public void setVariable(String name, boolean value)
  {
    if (value)
    {
      _variables.add(name);
    }
    else
    {
      _variables.remove(name);
    }
  }

  public void setRowHandler(RowHandler handler)
  {
    _rowHandler = handler;
  }

  public void setResultHandler(ResultHandler handler)
  {
    _resultHandler = handler;
  }

  /** The unmarshaller of the maps, ready on the current result set while the query runs. */
  public DbUnmarshaller getUnmarshaller()
  {
    return _unmarshaller;
  }

  /** The SQL text with conditional parts resolved and map placeholders expanded. */
  private String expand() throws PersistenceException
  {
    _aliases.clear();
    StringBuilder out = new StringBuilder();
    List<Boolean> keep = new ArrayList<Boolean>();
    Matcher m = DIRECTIVE.matcher(_sqlText);
    int last = 0;
    while (m.find())
    {
      boolean on = !keep.contains(Boolean.FALSE);
      if (on)
      {
        out.append(_sqlText, last, m.start());
      }
      last = m.end();
      String d = m.group(1);
      if (d.startsWith("if"))
      {
        boolean set = _variables.contains(m.group(3));
        keep.add(Boolean.valueOf(m.group(2).length() == 0 ? set : !set));
      }
      else if (d.equals("else") || d.equals("end"))
      {
        if (keep.isEmpty())
        {
          throw new PersistenceException("Unbalanced /*" + d + "*/ in query " + _name);
        }
        Boolean b = keep.remove(keep.size() - 1);
        if (d.equals("else"))
        {
          keep.add(Boolean.valueOf(!b.booleanValue()));
        }
      }
      else if (on)
      {
        int index = Integer.parseInt(m.group(4));
        if (index >= _maps.size())
        {
          throw new PersistenceException("Query " + _name + " names map " + index + " of " + _maps.size());
        }
        _aliases.put(Integer.valueOf(index), m.group(5));
        out.append(_maps.get(index).getSelectColumnListSql(m.group(5)));
      }
    }
    if (!keep.isEmpty())
    {
      throw new PersistenceException("Missing /*end*/ in query " + _name);
    }
    return out.append(_sqlText.substring(last)).toString();
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    String text = expand();
    StringBuilder sql = new StringBuilder();
    List<String> params = new ArrayList<String>();
    int n = text.length();
    for (int i = 0; i < n; i++)
    {
      char c = text.charAt(i);
      if (c == '\'')
      {
        int end = text.indexOf('\'', i + 1);
        end = end < 0 ? n - 1 : end;
        sql.append(text, i, end + 1);
        i = end;
      }
      else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-')
      {
        int end = text.indexOf('\n', i);
        end = end < 0 ? n : end;
        i = end - 1;
      }
      else if (c == ':' && i + 1 < n && (Character.isLetter(text.charAt(i + 1)) || text.charAt(i + 1) == '_'))
      {
        int j = i + 1;
        while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'))
        {
          j++;
        }
        params.add(text.substring(i + 1, j));
        sql.append('?');
        i = j - 1;
      }
      else
      {
        sql.append(c);
      }
    }
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    for (int i = 0; i < params.size(); i++)
    {
      String p = params.get(i);
      if (!_values.containsKey(p))
      {
        stmt.close();
        throw new PersistenceException("No value for parameter :" + p + " of query " + _name);
      }
      bind(stmt, i + 1, _values.get(p));
    }
    return stmt;
  }

  /** An Id binds its pk1 (NULL when not set), a StringWrapper its text. */
  private static void bind(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    if (value instanceof StringWrapper)
    {
      stmt.setString(pos, value.toString());
    }
    else
    {
      Bb5Util.setId(stmt, pos, (Id) value);
    }
  }

  // Rows are read into the maps placed by "map N alias" comments, or into every map when the SQL places none.
  @Override
  protected void processResults(ResultSet rst) throws SQLException, PersistenceException
  {
    _unmarshaller = null;
    List<Integer> read = new ArrayList<Integer>();
    for (int i = 0; i < _maps.size(); i++)
    {
      if (_aliases.isEmpty() || _aliases.containsKey(Integer.valueOf(i)))
      {
        read.add(Integer.valueOf(i));
      }
    }
    if (read.size() == 1)
    {
      int i = read.get(0).intValue();
      _unmarshaller = new DbBbObjectMapUnmarshaller(_maps.get(i), aliasOf(i));
    }
    else if (read.size() > 1)
    {
      List<String> aliases = new ArrayList<String>();
      for (int i = 0; i < _maps.size(); i++)
      {
        aliases.add(read.contains(Integer.valueOf(i)) ? aliasOf(i) : null);
      }
      _unmarshaller = new DbBbObjectMapUnmarshaller(_maps, aliases);
    }
    if (_unmarshaller != null)
    {
      _unmarshaller.init(getContainer(), rst);
    }
    if (_resultHandler != null)
    {
      for (Object o : _resultHandler.processResults(this, rst))
      {
        addResult(o);
      }
    }
    else
    {
      super.processResults(rst);
    }
  }

  private String aliasOf(int index)
  {
    String alias = _aliases.get(Integer.valueOf(index));
    return alias == null ? "" : alias;
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    if (_rowHandler != null)
    {
      addResult(_rowHandler.processRow(this, rst));
    }
    else if (_unmarshaller != null)
    {
      addResult(_unmarshaller.unmarshall());
    }
    else
    {
      throw new PersistenceException("Query " + _name + " has neither a map nor a handler");
    }
  }
}
