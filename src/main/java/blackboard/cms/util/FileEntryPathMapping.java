/*
 * Maps one logical string attribute onto two columns, an entry path and a file system entry id. On
 * write it stores the path and always nulls the id column. On read, a row that still carries an id
 * is resolved to the entry's name through the Bridelin storage API. The row is then rewritten in
 * place with that name and a null id, so once that update succeeds, later reads take the plain
 * path. Callable statement handling is not supported and throws.
 */
package blackboard.cms.util;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.xml.XmlUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a special case mapping class that translates string PK Bridelin entry
 * ids to entry names on unmarshall, writing the name back to the row and
 * clearing the entry id.
 */
public class FileEntryPathMapping extends AbstractMapping
{
  /**
   * Table that unmarshall updates directly when it converts an entry id to a path.
   */
  private String _strTableName = null;

  private String _strEntryPathColumnName = null;
  private String _strEntryIdColumnName = null;

  public FileEntryPathMapping(String strName, String strTableName, String strEntryPathColumnName, String strEntryIdColumnName, Mapping.Use eInsertUse, Mapping.Use eUpdateUse,
      boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strTableName = strTableName;
    _strEntryPathColumnName = strEntryPathColumnName;
    _strEntryIdColumnName = strEntryIdColumnName;
  }

  /**
   * @see Mapping#getColumns()
   */
  @Override
  public String[] getColumns()
  {
    // Order matters: marshall binds the path at nStartPos and the id at nStartPos + 1.
    String[] aColumns = {_strEntryPathColumnName, _strEntryIdColumnName};
    return aColumns;
  }

  /**
   * @see Mapping#unmarshall(Container, ResultSet, String)
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    String strEntryPathColumnName = buildColumnName(strTableAlias, _strEntryPathColumnName);
    String strEntryIdColumnName = buildColumnName(strTableAlias, _strEntryIdColumnName);
    String strPK1ColumnName = buildColumnName(strTableAlias, "pk1");
    String entryPath = rst.getString(strEntryPathColumnName);
    String entryId = rst.getString(strEntryIdColumnName);

    // A null or empty id means the row already holds a path, which is returned unchanged.
    if (entryId != null && !entryId.equals(""))
    {
      Context context = null;
      FileSystemEntry fse = null;

      try
      {
        try
        {
          context = BridelinContextUtil.getContext();
          fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(entryId, context);
        }
        finally
        {
          // Committed in finally, so the lookup's context is ended even when the lookup throws.
          // Any failure is then rethrown as an unchecked exception.
          if (context != null)
            context.commitContext();
        }
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }

      int pk1 = rst.getInt(strPK1ColumnName);
      entryPath = fse.getName();
      // The where clause also matches the old entry id, so the update changes nothing if the row's
      // id no longer equals the one just resolved.
      String sql = "update " + _strTableName + " set " + _strEntryPathColumnName + "=?, " + _strEntryIdColumnName + "=? where pk1=? and " + _strEntryIdColumnName
          + "=?";
      // Uses the connection of the statement that produced the result set, so the update runs on
      // the same connection as the read.
      Connection con = rst.getStatement().getConnection();
      PreparedStatement stmt = null;

      try
      {
        stmt = con.prepareStatement(sql);
        stmt.setString(1, entryPath);
        stmt.setNull(2, Types.VARCHAR);
        stmt.setInt(3, pk1);
        stmt.setString(4, entryId);
        stmt.execute();
      }
      finally
      {
        DbUtil.close(stmt);
      }
    }

    // Either the stored path or, after conversion, the entry's name.
    return entryPath;
  }

  /**
   * @see Mapping#unmarshall(Container, CallableStatement, int)
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * @see blackboard.persist.impl.mapping.AbstractMapping#marshall(blackboard.persist.Container,
   *      java.sql.PreparedStatement, int, java.lang.Object)
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // Fills two parameters, the path and then a null id, and returns 2 so the caller advances past
    // both.
    DbUtil.setNString(BbDatabase.getDefaultInstance(), stmt, nStartPos, (String)obj);
    stmt.setNull(nStartPos + 1, Types.VARCHAR);
    return 2;
  }

  /**
   * @see Mapping#registerOutParameter(CallableStatement,
   *      int)
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

  /**
   * @see blackboard.persist.ElementDataConsumer#unmarshall(org.w3c.dom.Element)
   */
  public Object unmarshall(Element e) throws PersistenceException
  {
    // In XML the attribute is carried only as the element's text value, with no entry id.
    Element target = getRootElement(e);

    return XmlUtil.getElementValue(target);
  }

  /**
   * @see blackboard.persist.ElementDataProducer#marshall(org.w3c.dom.Document,
   *      java.lang.Object)
   */
  public Element marshall(Document doc, Object obj) throws PersistenceException
  {
    return XmlUtil.buildElement(doc, getName(), (String)obj);
  }

}
