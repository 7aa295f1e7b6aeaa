/*
 * Scans a stored file version by querying, through a pooled connection for its docstore, the mime
 * type, file name and last-updater principal tied to its blob id. Any row with a filtered mime
 * type or extension, or whose updater maps to a user for whom XSSUtil.isTrusted() is false, turns
 * filtering on. With filtering on, a copy is made in the configured scanner directory and run
 * through the XSS filter; the copy is returned as fixed if a rule matched, else deleted. A
 * borrowed connection is rolled back and returned in every outcome, and SQL, storage and I/O
 * errors are rethrown as PlugInException.
 */
package blackboard.cms.virusScan;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.security.FileFilterConfiguration;
import blackboard.platform.security.FileFilterConfigurationService;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;
import blackboard.util.XSSUtil;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.VirusScan2;
import com.bridelin.common.api.VirusScanFile;
import com.bridelin.common.api.VirusScanResult;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.Parameters;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * XSSVirusScanner scans files for XSS content. A file is filtered when its mime type or file
 * type is configured as filtered, or when its last updater is a Blackboard user who is not trusted.
 * Filtered content is written to a copy in the scanner directory; unmatched files pass through as clean.
 *
 */
public class XSSVirusScanner implements VirusScan2
{

  /*
   * (non-Javadoc)
   *
   * @see com.bridelin.common.api.VirusScan2#scan(com.bridelin.common.api.VirusScanFile)
   */
  public VirusScanResult scan(VirusScanFile file) throws PlugInException
  {
    // Declared outside the try blocks so the finally clauses can reach them; conHelper stays null
    // if borrowing fails, which the null check before returning it relies on.
    BridelinContextUtil.BridelinJDBCConnectionHelper conHelper = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      try
      {
        String docstoreName = BridelinFileSystemUtil.BridelinInternalVirusScanFileHelper.getDocstoreName(file);
        conHelper = BridelinContextUtil.BridelinJDBCConnectionPoolHelper.borrowConnection(docstoreName);

        try
        {
          stmt = conHelper.prepareStatement(SQL);
          // The joins can yield several rows for one blob, one per matching URL and principal
          // combination.
          stmt.setInt(1, BridelinFileSystemUtil.BridelinInternalVirusScanFileHelper.getBlobId(file));
          rs = stmt.executeQuery();

          boolean runFilter = false;
          // Stops reading rows once filtering is on, since later rows cannot turn it off again.
          while (rs.next() && !runFilter)
          {
            String mimeType = rs.getString(1);
            String fileName = rs.getString(2);
            // The extension comes from the URL file name and is checked together with the mime
            // type against the filter configuration.
            String fileType = FileUtil.getFileExtension(fileName);
            if (_fileFilterConfig.isFilteredMimeType(mimeType) || _fileFilterConfig.isFilteredFileType(fileType))
              runFilter = true;

            String principalID = rs.getString(3);
            try
            {
              // Uses the context manager implementation class directly
              ContextManagerServerImpl context = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
              try
              {
                VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
                VirtualHost vhost = vim.getDefaultVirtualHost();
                // Builds a context on the default virtual host for the user mapped from the
                // principal ID, with the other ids unset, so XSSUtil.isTrusted() judges that user;
                // a principal with no such user lands in the KeyNotFoundException catch and leaves
                // runFilter as it was.
                Context bbContext = context.setContext(
                  vhost.getId(),
                  Id.UNSET_ID,
                  BlackboardUser.bridelinUserPrincipalIDToId(principalID),
                  Id.UNSET_ID,
                  Id.UNSET_ID);

                if (bbContext != null)
                {
                  if (!XSSUtil.isTrusted())
                    runFilter = true;
                }
              }
              finally
              {
                // Released in finally so the context set above is cleared even when the trust
                // check throws.
                context.releaseContext();
              }
            }
            catch (KeyNotFoundException e)
            {
              // This is OK, not a Blackboard user
            }
            catch (PersistenceException e)
            {
              // Any other persistence failure during the user lookup aborts the whole scan.
              throw new PlugInException("XSSVirusScanner:124", e);
            }
          }

          if (!runFilter)
          {
            return VirusScanResult.fileWasClean();
          }
          else
          {
            // Without a configured directory the scan fails instead of skipping the filter.
            String tempDir = Parameters.getCopyingCommandLineVirusScannerDirectory();
            if (StringUtil.isEmpty(tempDir))
              throw new PlugInException("XSSVirusScanner:137 -- No Temp Directory Defined");

            File inscanDir = new File(tempDir);
            FileUtilEx.mkdir(inscanDir);

            // The filter works on a same-named copy, leaving the stored file untouched.
            VirusScanFile runOnMe = file.makeFilteredCopy(inscanDir, file.getName());

            boolean ruleWasMatched = FileUtil.xssFilterFile(runOnMe);
            if (ruleWasMatched)
            {
              // The filtered copy is returned as the replacement, so it is kept rather than
              // deleted.
              return VirusScanResult.fileWasFixed("Bb XSS Filter", runOnMe);
            }
            else
            {
              // No rule matched, so the unneeded copy is discarded and the stored file stands as
              // is.
              FileUtilEx.deleteFile(runOnMe);

              return VirusScanResult.fileWasClean();
            }
          }
        }
        finally
        {
          DbUtil.close(rs);
          DbUtil.close(stmt);
        }
      }
      finally
      {
        if (conHelper != null)
        {
          // The connection only read data; rolling back ends its transaction before it goes back
          // to the pool.
          conHelper.rollback();
          BridelinContextUtil.BridelinJDBCConnectionPoolHelper.returnConnection(conHelper);
        }
      }
    }
    catch (SQLException e)
    {
      // Each checked failure type is wrapped with its own code, so callers of scan see only
      // PlugInException.
      throw new PlugInException("XSSVirusScanner:184", e);
    }
    catch (BridelinException e)
    {
      throw new PlugInException("XSSVirusScanner:188", e);
    }
    catch (IOException e)
    {
      throw new PlugInException("XSSVirusScanner:192", e);
    }
  }

  /**
   * Read once per scanner instance and consulted for every row of every scan.
   */
  private final FileFilterConfiguration _fileFilterConfig = FileFilterConfigurationService.getInstance();
  /**
   * Joins the version's blob to its file for the mime type, its URL for the file name, and the
   * principal lookup for the file's last updater; the column order matches the getString(1), (2)
   * and (3) reads in scan.
   */
  private static final String SQL = "SELECT XF.MIME_TYPE, XU.FILE_NAME, XPL.PRINCIPAL_ID " +
    "FROM XYF_FILE_VERSIONS XFV, XYF_FILES XF, XYF_URLS XU, XYF_PRINCIPAL_LOOKUPS XPL " +
    "WHERE XFV.BLOB_ID = ? " +
    "AND XFV.FILE_ID = XF.FILE_ID " +
    "AND XFV.FILE_ID = XU.FILE_ID " +
    "AND XF.LAST_UPDATED_BY = XPL.INTERNAL_PRINCIPAL_ID";

}
