package blackboard.cms.commandline;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.db.logging.Logger;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.BbSystemWrapper;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.BbWebuiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites content system paths in the configured table columns to Bridelin Id references. Each
 * table is walked in pages of up to 1000 rows, in pk1 order.
 */
public class UpdateCSPathToBridelinIdTool implements CommandLineTool
{

  private Connection _con = null;

  /**
   * Case-insensitive. Matches "bbcswebdav" and then every character up to the next double quote or
   * the end of the text, e.g. the value of an href attribute.
   */
  private static final String SEARCH_STR = "bbcswebdav[.[^\"]]+";
  
  /**
   * Each property key is a table name and its value is the column to rewrite. The file is read
   * from config/internal/tools/bridelin under the Blackboard directory.
   */
  private static final String PROPERTIES_FILE_NAME = "cspath_update_config.properties";
  



  @Override
  public int run(Logger logger) throws Exception {
    ContextManager ctxMgr = null;
    try{
       VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
       VirtualInstallation vi = vim.getDefaultVirtualInstallation();
       ctxMgr = ContextManagerFactory.getInstance();
       // The context set here is released in the finally block whatever happens.
       ctxMgr.setContext(vi);
       
        BbDatabase bbDatabase =  BbDatabase.getDefaultInstance();
        // selectRows builds paging SQL only for these two databases, with rownum for Oracle and
        // top for SQL Server.
        if(!(bbDatabase.isOracle() ||   bbDatabase.isSqlServer() ))
        {
            throw new UnsupportedOperationException("This utility only supports Oracle or SQL Server installations");
        }
        
        Properties tableAndColumnNames = new Properties();
        File propertiesFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir()+File.separator+ "config" +  File.separator+ "internal"+  File.separator+ "tools"+ File.separator+"bridelin"+ File.separator,PROPERTIES_FILE_NAME);

        FileInputStream fis = null;
        try
        {
          fis = new FileInputStream(propertiesFile);
          tableAndColumnNames.load(fis);
        }finally
        {
          if(null != fis)
          {
          fis.close();
          }
        }


        boolean isOracle = bbDatabase.isOracle();
        _con = ConnectionManager.getDefaultConnection();

        for(Enumeration<?> e = tableAndColumnNames.propertyNames(); e.hasMoreElements();)
        {
             String table = e.nextElement().toString();
             String column = tableAndColumnNames.getProperty(table);

             // Holds the last pk1 read. Starting from "0", the first page takes rows with pk1 > 0.
             String count = "0";

            //Iterating through all the rows in the table and updating the column to Bridelin Id referene
             boolean isNull = true;
             
             Statement stmt = selectRows(table,column,count,isOracle);
             ResultSet rs = stmt.getResultSet();

             String pk1;
             String path;
             String updatedPath = "";
             boolean update = false;
                BbSystemWrapper.println("Going through all entries in the table :"+table+ " for column :"+column);
                BbSystemWrapper.println("");
                while(true)
                {
                // Stays true only when a page returns no rows, which ends the current table.
                isNull = true;
                
                 while(rs.next())
                  {
                  isNull = false;
                  try{
                    pk1 = rs.getString("pk1");
                    // Set before the row is processed, so the next page starts after this row even
                    // if its update throws.
                    count = pk1;
                    path = rs.getString(column);
                    if(StringUtil.notEmpty(path))
                    {

                      //Detect if the path is a vtbText-Call the VTBParser 
                      if(ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().accessedViaWebDAV(path))
                      { 
                         updatedPath = parseVTBText(path);
                         // The row is updated only when replacement changed the text, ignoring
                         // case.
                         if(!updatedPath.equalsIgnoreCase(path))
                          {
                            update = true;
                          }
                         
                           }
                      else if(ResourceUtil.isConstructedURL(path))
                      {
                          //Just ignore this value
                      }
                      else
                      {
                          //Remove extra slashes if any
                      BridelinUtil.removeExtraSlashes(path);

                      // A plain path is rewritten only when it starts with a configured base
                      // directory name.
                      if(pathNotVTBText(path))
                      {
                       updatedPath = getBridelinId(path);
                       update = true;
                      }

                      }
                      //set the value in the database with the column with the value obtained by a bridelin API
                      if(update)
                      {
                       // Cleared before the update, so the flag does not carry over to the next
                       // row.
                       update = false;
                       updateRow(table,column,updatedPath,pk1);

                      }
                    }

                  }catch(Exception e1)
                  { 
                    // A failure on one row is printed and the scan goes on with the next row.
                    BbSystemWrapper.println("Caught exception during update in table "+table);
                  }
                

                  }
                if(isNull)
                {
                DbUtil.close(stmt);
                break;                
                }
                
                //Get the next 1000 entries in the database
                 DbUtil.close(stmt);
                 // The previous statement is closed first. The new page starts after the last pk1
                 // seen.
                 stmt = selectRows(table,column,count,isOracle);
                 rs = stmt.getResultSet();

                }//while
            } //for

      }// try
    catch (NullPointerException e) {

      // Both handlers print a message and return 0, the same code as a completed run.
      BbSystemWrapper.println("Could not find the properties files named :"
          + PROPERTIES_FILE_NAME);
      return 0;

    }
    catch (Exception e)
    {
        BbSystemWrapper.println("Caught exception while trying to connect to database");
      return 0;
    }
    finally
    {
      // The connection and the context are released on every exit path.
      ConnectionManager.releaseDefaultConnection(_con);
      _con = null;
      if(ctxMgr != null)
        ctxMgr.releaseContext();
    }

return 0;

  }

  
  /**
   *Detect if the path starts with one of the configured bridelin base dir names.
   *@param path
   *@return boolean
   */
  private boolean pathNotVTBText(String path)
  {
    // True when the path starts with any base directory name. An empty list gives false.
    List<String> baseDirectoryList = BridelinData.getBaseDirNames();
    
    for(String nm : baseDirectoryList)
    {
      if(path.startsWith(nm))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Searches the bbcswebdav references within the vtbText and replaces them with Bridelin Id references.
   * @param vtbStr
   * @return the vtbText with the references replaced
   * @throws Exception
   */
  
  private String parseVTBText(String vtbStr) throws Exception
  {
    String str = vtbStr;
    ArrayList<String> newId = new ArrayList<String>();

    // An empty string is returned as it is.
    if(!"".equals(str))
    {
      // Build the pattern
      Pattern pattern = Pattern.compile(SEARCH_STR,Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(str);

      while(matcher.find())
      {
        try{

        newId.add(getBridelinId(matcher.group()));
        }catch(Exception e)
        {
          // Keeps the list aligned, so the i-th id belongs to the i-th match.
          newId.add("");
        }

      }

        //Keeping track of the index and assuming that no other similar string pattern has occured
       // and the order is also maintained thru
      int i = 0;

      Pattern pattern1 = Pattern.compile(SEARCH_STR,Pattern.CASE_INSENSITIVE);
      Matcher matcher1 = pattern1.matcher(str);
        while(matcher1.find())
         {
       String id = newId.get(i);
       if(StringUtil.notEmpty(id))
       {
        // Replaces the first literal occurrence of the match. Quoting keeps regex characters in
        // the path and $ or \ in the id literal. E.g. "bbcswebdav/courses/A/f" becomes
        // "bbcswebdav" + id.
        str = str.replaceFirst(Pattern.quote(matcher1.group()), Matcher.quoteReplacement("bbcswebdav"+id));
       } 
        i++;

         }


    }

    return str;
  }

  /**
	 * returns Bridelin Id of a BridelinFsiD
   * @param path (this is either bbcswebdav../... or /courses..)
   * @return Bridelin Id
	 * @throws Exception
	 */
  private String getBridelinId(String path) throws Exception
  {

    FileSystemEntry fsf = null;
    Context ctx = null;
    // The path is URL-decoded before lookup, so encoded characters such as %20 resolve to their
    // file names.
    path = URLUTF8Encoder.decode(path);

    try
      {
      //get the path as /courses or /userdirs or /education etc
	    if(ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().accessedViaWebDAV(path))
	    {
	      // Drops everything before the first "/", e.g. "bbcswebdav/courses/A/f.txt" becomes
	      // "/courses/A/f.txt".
	      path = path.substring(path.indexOf("/"));
	    }
        else if(path.charAt(0) != '/')
	    {
	      // A relative path gets a leading File.separator. An empty path fails at charAt(0) and is
	      // rethrown below.
	      path = File.separator + path;
	    }

      ctx = BridelinContextUtil.getContext();
      // The security manager override is undone, and the context released, in the finally block.
      BridelinContextUtil.overrideSecurityManager(ctx);
        
	    fsf = BridelinFileSystemUtil.findFileSystemEntryByRequest(path,ctx);

      return BbWebuiUtil.getBridelinIdUrl(fsf);

    }

    catch(Exception e)
    {     
     BbSystemWrapper.println("Invalid file reference :"+path);
     // Any failure is wrapped with its cause, so callers catch a plain Exception.
     throw new Exception(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }


  //Selects up to 1000 rows of pk1 and column columnName from table tableName with pk1 greater than count, ordered by pk1.
	private Statement selectRows(String tableName, String columnName, String count,
			boolean isOracle) throws SQLException
	{
		String sql = "";

		if (isOracle) {

			// rownum is applied outside the ordered subquery, so the 1000 rows are the lowest pk1
			// values above count.
			sql = "select * from (select pk1," + columnName + " from " + tableName
					+ " where pk1 > " + count + " order by pk1) "
					+ "where rownum <= 1000";

		} else {

			sql = "select top 1000 pk1," + columnName + " from " + tableName
					+ " where pk1 > " + count + " order by pk1";

		}
		// This query has no placeholders. count, table and column are part of the SQL text.
		String[] params = new String[0];
		return runSQL(sql, params);
	}

	//Updates the row pk1 of table tableName mapped against the column columnName with the new Bridelin Id Reference
	private void updateRow(String tableName, String columnName, String bridelinID,
			String pk1) throws SQLException
	{
		// The id and pk1 are bound as parameters. Table and column names are part of the SQL text.
		String sql = "update " + tableName + " set " + columnName + "=? "
				+ "where pk1=?";
		String params[] = new String[2];
		params[0] = bridelinID;
		params[1] = pk1;
		// The update statement is closed at once. Select statements are returned open for the
		// caller to read and close.
		DbUtil.close(runSQL(sql, params));
	}

	/*
	 * runSQL will run the SQL statement 'sql' where '?' in the
	 * statement will be replaced with the corresponding item from
	 * the params array.
	 */
	private Statement runSQL(String sql, String[] params)
		throws SQLException
	{
		PreparedStatement stmt = _con.prepareStatement(sql);
		// JDBC parameter indexes start at 1, hence i + 1.
		for (int i = 0; i < params.length; i++)
			stmt.setString(i + 1, params[i]);
		stmt.execute();
		return stmt;
	}
	
	public static void main(String[] args)
	{
      UpdateCSPathToBridelinIdTool ucsptxit = new UpdateCSPathToBridelinIdTool();
      CommandLine.runCommandLineTool(ucsptxit,false);
	}

}
