/*
 * Stores a java.util.Properties value in a single CLOB column as the text written by
 * Properties.store, and rebuilds it with Properties.load on read. Reads and prepared-statement
 * writes go through DbUtil with the container's database. The write uses an NClob or a Clob
 * depending on isNString. The ResultSet marshall writes the same text into the current row
 * instead. Callable statement paths are not supported and throw.
 */
package blackboard.cms.util;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.ClobMapping;
import blackboard.persist.impl.mapping.Mapping;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class PropertiesMapping extends ClobMapping
{
public PropertiesMapping(String strName, String strColumnName, Mapping.Use eInsertUse, Mapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, true);
  }
  
  /**
   * @see Mapping#unmarshall(Container, ResultSet, String) 
   */
   public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
   {
     try  
     {
       // The container must be a DatabaseContainer. The column text is parsed back into a new
       // Properties object.
       return stringToProperties(DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst, getFullColumnName(strTableAlias), null));
     }
     catch (IOException ioe)
     {
       throw new PersistenceException(ioe);
     }
   }

  /**
   * @see Mapping#unmarshall(Container, CallableStatement, int)
   */
   public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
   {
     throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
   }

   /**
    * @see blackboard.persist.impl.mapping.AbstractMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
    */
   @Override
   public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
     throws SQLException, PersistenceException
   {
     try
     {
       if (isNString())
         DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, propertiesToString((Properties)obj));
       else
         DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, propertiesToString((Properties)obj));
       
       // One parameter was consumed, so the caller advances by one.
       return 1;
     }
     catch (IOException ioe)
     {
       throw new PersistenceException(ioe);
     }
   }
   
   /**
    * @see Mapping#marshall(Container, ResultSet, int, Object)
    */
    public int marshall(Container container, ResultSet rst, int nStartPos, Object obj)
     throws SQLException, PersistenceException
   {
     try
     {
       // Writes the serialized text into the current row of an updatable result set, always as a
       // plain Clob.
       DbUtil.setClob(rst, nStartPos,  propertiesToString((Properties)obj));
       return 1;
     }
     catch (IOException ioe)
     {
       throw new PersistenceException(ioe);
     }
   }

  /**
   * @see Mapping#registerOutParameter(CallableStatement, int)
   */
   public void registerOutParameter(CallableStatement stmt, int nStartPos)
   {
     throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
   }
   
   /**
    * store writes every character outside printable ASCII as a backslash-u escape and adds comment
    * lines, so the bytes are ASCII and decoding them as UTF-8 loses nothing. For example, a value
    * containing é is stored as its escape sequence.
    */
   private static String propertiesToString(Properties prop) throws IOException
   {
     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     prop.store(baos, "");
     return new String(baos.toByteArray(), "UTF-8");     
   }
   
   private static Properties stringToProperties(String propsAsString) throws IOException
   {
     // load reads the bytes as ISO 8859-1, undoes the escapes and skips the comment lines. For
     // text that store produced, which is ASCII, the UTF-8 and ISO 8859-1 bytes are the same.
     ByteArrayInputStream bais = new ByteArrayInputStream(propsAsString.getBytes("UTF-8"));
     Properties p = new Properties();
     p.load( bais );
     return p;
   }
}
