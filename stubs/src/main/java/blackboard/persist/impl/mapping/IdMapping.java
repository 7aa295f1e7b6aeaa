/*
 * Stand-in of the course-management server's Id column mapping: the pk1 column of the Id, and optionally
 * a column with the name of its data type.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class IdMapping extends AbstractMapping
{
  private final DataType _dataType;
  private final String _columnName;
  private final String _dataTypeColumnName;

  public IdMapping(String strName, DataType dataType, String strColumnName, Use eInsertUse, Use eUpdateUse,
                   boolean bPrimaryKey)
  {
    this(strName, dataType, strColumnName, null, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /** An Id whose data type name is kept in a column of its own. */
  public IdMapping(String strName, DataType dataType, String strColumnName, String strDataTypeColumnName,
                   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _dataType = dataType;
    _columnName = strColumnName;
    _dataTypeColumnName = strDataTypeColumnName;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  public String[] getColumns()
  {
    return _dataTypeColumnName == null ? new String[] {_columnName} : new String[] {_columnName, _dataTypeColumnName};
  }

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    long pk1 = rst.getLong(buildColumnName(strTableAlias, _columnName));
    if (rst.wasNull())
    {
      return Id.UNSET_ID;
    }
    DataType dt = _dataType;
    if (_dataTypeColumnName != null)
    {
      String name = rst.getString(buildColumnName(strTableAlias, _dataTypeColumnName));
      if (name != null)
      {
        dt = DataType.getDataType(name);
      }
    }
    return Id.generateId(dt, pk1);
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException, PersistenceException
  {
    Id id = (Id) obj;
    if (Id.isValid(id) && !(id instanceof PkId))
    {
      throw new PersistenceException("Id " + id + " of " + getName() + " is not a database Id");
    }
    if (Id.isValid(id))
    {
      stmt.setLong(nStartPos, ((PkId) id).getPk1());
    }
    else
    {
      stmt.setNull(nStartPos, Types.NUMERIC);
    }
    if (_dataTypeColumnName == null)
    {
      return 1;
    }
    DbUtil.setString(stmt, nStartPos + 1, Id.isValid(id) ? id.getDataType().getName() : null);
    return 2;
  }
}
