/*
 * Stand-in of the course-management server's base of mappings: name, uses and key flag; a column read
 * under table alias "a" carries the label "a__column".
 */
package blackboard.persist.impl.mapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractMapping implements Mapping
{
  private final String _name;
  private final Use _insertUse;
  private final Use _updateUse;
  private final boolean _primaryKey;
  private boolean _databaseUse = true;

  public AbstractMapping(String strName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    _name = strName;
    _insertUse = eInsertUse;
    _updateUse = eUpdateUse;
    _primaryKey = bPrimaryKey;
  }

  public String getName()
  {
    return _name;
  }

  public Use getInsertUse()
  {
    return _insertUse;
  }

  public Use getUpdateUse()
  {
    return _updateUse;
  }

  public boolean isPrimaryKey()
  {
    return _primaryKey;
  }

  /** False for a property whose column is not in the table: it is neither selected nor written. */
  public boolean isDatabaseUse()
  {
    return _databaseUse;
  }

  public void setDatabaseUse(boolean databaseUse)
  {
    _databaseUse = databaseUse;
  }

  /** The result-set label of a column read under the table alias. */
  public static String buildColumnName(String strTableAlias, String strColumnName)
  {
    if (strTableAlias == null || strTableAlias.length() == 0)
    {
      return strColumnName;
    }
    return strTableAlias + "__" + strColumnName;
  }

  public String getFullColumnName(String strTableAlias)
  {
    return buildColumnName(strTableAlias, getColumns()[0]);
  }

  /** The element holding this mapping's value: e itself when named like the mapping, else its child of that name. */
  protected Element getRootElement(Element e)
  {
    if (e == null || _name.equals(e.getTagName()))
    {
      return e;
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && _name.equals(((Element) n).getTagName()))
      {
        return (Element) n;
      }
    }
    return null;
  }
}
