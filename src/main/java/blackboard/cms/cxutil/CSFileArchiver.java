package blackboard.cms.cxutil;

import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.bridelin.FileSystemEntryProcessor;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.filesystem.FailedToFindException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content System file archiver for export.
 */
public class CSFileArchiver
{
  /**
   * Options used for various copy operations
   */
  public static final String STR_CS_DIR = "csfiles";
  public static final String  STR_HOME_DIR = "home_dir";
  public static final String STR_EMBEDDED_DIR = "embedded";
  public static final String STR_RESTORE       = "externalFiles";

  /**
   * Group 1 captures only the first path segment after "bbcswebdav", stopping at a slash, space or
   * double quote: "bbcswebdav/xid-12_1/a.pdf" gives "/xid-12_1". Matching is case-insensitive.
   */
  public static final String WEBDAV_SEARCH_STR = "bbcswebdav(/[^/ \"]+)"; // use a non-space pattern

  private static final String[] STUB = { "bbcswebdav", "@X@artifact_", "@X@EmbeddedFile.location@X@" };

  /**
   * Prefix for xid for content system files
   */
  public static final String FILE_ID_PREFIX = "__xid-";
  
  /**
   * Group 2 is the run of word characters (underscore included) after the prefix, and group 3
   * repeats "-digit". For "__xid-123_1-2", group 1 is "__xid-123_1-2" and group 2 is "123_1".
   */
  protected static final String FILE_ID_PREFIX_PATTERN = "(" + FILE_ID_PREFIX + "(\\w+)(-\\d)*)";

  private static final Pattern CC_RES_FOLDER_PATTERN = Pattern.compile("ccres[0-9]+");

  private final String _courseId;
  
  /**
   * Flag dictating whether the archive is used to generate a common cartridge file or PKG file
   */
  private boolean _commonCartridge = false;

  protected CSFileArchiver(String crsId)
  {
    _courseId = crsId;
  }
  
  /**
   * Each call returns a new instance, so the cartridge flag and course id are never shared between
   * exports.
   */
  public static CSFileArchiver getInstance(String courseId)
  {
    return new CSFileArchiver(courseId);
  }  
  
  public static boolean containsBridelinLocations(String body)
  {
    //quick return if the body is empty.
    if(StringUtil.isEmpty(body))
    {
      return false;
    }

    for (String stub : STUB)
    {
      // A case-sensitive substring test against each marker; any one marker is enough.
      if (body.indexOf(stub) >= 0)
      {
        return true;
      }
    }

    return false;
  }
  
  /**
   * Exports the content system files referenced by the given text.
   * @param excludeEntryIds A set of EntryIds that by their id should be excluded from being copied. Can be null.
   * @throws Exception
   */
  public void parseVTBText(String vtbeStr, String rootTempFolder,
      Map<String, String> exportedBridelinIds, String homeDir, Set<String> excludeEntryIds) throws Exception
  {
    Context ctx = null;
    // quick return if the body is empty.
    if(StringUtil.isEmpty(vtbeStr))
    {
      return;
    }

    /*
     * Remove any extra slashes in the home directory.
     */
    homeDir = BridelinUtil.removeExtraSlashes(homeDir);


    //parse for the __s/ backing store format
    Matcher matcher = ArtifactManager.TOOLS_ARTIFACT_PATTERN.matcher(vtbeStr);

    // Only the first tools-artifact match is handled. If that file was exported and needs parsing,
    // its content replaces the text that is then scanned for webdav links.
    if(matcher.find())
    {
      String location = BbWebuiUtil.getBridelinIdUrl(matcher.group(1));
      boolean exported = getContentAndArchive(location, rootTempFolder,
          exportedBridelinIds, homeDir, excludeEntryIds);
      if(exported)
      {
        try
        {
          ctx = BridelinContextUtil.getContext();
          FileSystemEntry entry = CSFileRestorer.getFileSystemEntryByPath(
              location, ctx);
          if(CSFileRestorer.needsParsing(entry))
          {
            vtbeStr = CSFileRestorer.getContentOfFileSystemEntry(entry, ctx);
          }
        }
        finally
        {
          BridelinContextUtil.releaseContext(ctx);
        }
      }
    }

    parseWebDavVTBEText(vtbeStr, rootTempFolder, exportedBridelinIds, homeDir, excludeEntryIds);
  }


  /**
   * Parse for webdav style bridelin references.
   * @throws Exception
   */
  private void parseWebDavVTBEText(String vtbeStr, String rootTempFolder,
      Map<String, String> exportedBridelinIds, String homeDir, Set<String> excludeEntryIds) throws Exception
  {
    Pattern pattern = Pattern.compile(WEBDAV_SEARCH_STR,Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(vtbeStr);

    while(matcher.find())
    {
      getContentAndArchive(matcher.group(1), rootTempFolder,
          exportedBridelinIds, homeDir, excludeEntryIds);
    }
  }
  
  /**
   *
   * @param excludeEntryIds A set of EntryIds that by their id should be excluded from being copied. Can be null.
   * @return whether the entry was exported (or had already been exported)
   * @throws Exception
   */
  public boolean getContentAndArchive(String str, String rootTempFolder,
      Map<String, String> exportedBridelinIds, String homeDir, Set<String> excludeEntryIds) throws Exception
  {
    boolean exported = false;
    Context ctx = null;

    try
    {
      // For example, "courses/x" becomes "/courses/x", which is the form the lookup expects.
      if(!str.startsWith("/"))
      {
        //if the str doesnt have a "/" at the front, tack it on.
        str = "/" + str;
      }

      ctx = getContext();

      //Don't use BridelinContextUtil.overrideSecurityManager(ctx) we aren't using that code to validate the security.
      //It is later on in CSFileArchiver.exportCSFilesAndFolders for instance.

      FileSystemEntry fsf = BridelinFileSystemUtil.findFileSystemEntryByRequest(
          str, ctx);

      if(fsf instanceof FileSystemFile)
      {
        //Any files we archive up have to be security checked. Think of a folder that has limited access, the file may be readable without
        //the folder being readable.
        if(ctx.isEntryPermissionable(fsf) && ctx.isEntryReadable(fsf))
        {
          //For known entries we want to let our caller know we aren't copying them.
          if(excludeEntryIds != null && excludeEntryIds.contains(fsf.getEntryID()))
          {
            return false;
          }

          //If we've already exported this entry don't waste time processing.
          FileSystemFile file = (FileSystemFile)fsf;
          // This key must match the one copyCSFile builds: the entry id, plus "-<version>" for
          // revisionable files. Otherwise files already exported are copied again.
          String exportKey = file.isRevisionable() ? fsf.getEntryID() + "-" + file.getFileVersion() : fsf.getEntryID();
          if(exportedBridelinIds.containsKey(exportKey))
          {
            return true;
          }
          else
          {
            // Only files whose path starts with the home directory are exported. An empty home
            // directory exports nothing and returns false.
            if (StringUtil.isEmpty(homeDir) || !fsf.getName().startsWith(homeDir))
            {
              return false;
            }

            // Constructed URLs mirror the folder tree with __xid names, like shorthand links.
            // Other files go flat into the temp folder.
            if(ResourceUtil.isConstructedURL(str))
            {
              //Export these in the same way we deal with __xid shorthand links.
              File rootDir = new File(rootTempFolder);
              if (!rootDir.exists())
                FileUtilEx.mkdirs(rootDir);

              exported = exportCSFile((FileSystemFile)fsf,
                  BridelinUtil.removeExtraSlashes(homeDir), rootDir, exportedBridelinIds, ctx, excludeEntryIds);
            }
            else
            {
              String location = fsf.getName();
              // The flat name is the base name, then "#", then a hash of the full path. This keeps
              // same-named files from different folders apart in the temp folder.
              File targetFile = new File(rootTempFolder + File.separator + location.substring(location.lastIndexOf("/")+1) + "#" + SecurityUtil.getHashValue(location, "UTF-8"));

              exported = copyCSFile(fsf, targetFile, exportedBridelinIds);
            }
          }
        } // else we must let our caller know we were unable to copy it so that rewrites are aborted.
      }
    }
    catch (Exception e)
    {
      // Every failure, checked or not, is rethrown wrapped in a plain Exception, so callers must
      // inspect the cause.
      throw new Exception(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }

    return exported;
  }

  /**
   * Returns false without writing when the key is already mapped. In common cartridge mode the map
   * value is the target file's absolute path; otherwise it is the key itself.
   */
  private boolean copyCSFile(FileSystemEntry fsf, File targetFile, Map<String, String> exportedBridelinIds)
      throws BridelinException, IOException, PersistenceException
  {
    boolean exported = false;
    if (fsf instanceof FileSystemFile) {
      String entryId = fsf.getEntryID();
      if(((FileSystemFile)fsf).isRevisionable())
      {
        int v = ((FileSystemFile)fsf).getFileVersion();
        entryId += "-"+v;
      }

      if(!exportedBridelinIds.containsKey(entryId))
      {
        FileOutputStream fOutStreamItem = new FileOutputStream(targetFile);
        ((FileSystemFile)fsf).getFileContent(fOutStreamItem);

        fOutStreamItem.flush();
        fOutStreamItem.close();

        exportMetadataFile(fsf, targetFile);
        if (_commonCartridge)
        {
          exportedBridelinIds.put(entryId, targetFile.getAbsolutePath());
        }
        else
        {
            exportedBridelinIds.put(entryId, entryId);
        }
        exported = true;
      }
    }
    return exported;
  }

  private void exportMetadataFile(FileSystemEntry fsf, File targetFile) throws PersistenceException {
    if(!_commonCartridge)
    {
      // Metadata sits beside the target as "<name>.xml", e.g. "a.pdf" gives "a.pdf.xml". It is
      // written only for non-cartridge exports.
      File metaDataFile = new File(targetFile.getParentFile(), targetFile.getName() + ".xml");
      MetadataManagerFactory.getInstance().persistToFile(fsf, metaDataFile, _courseId);
    }
  }
  
  /**
   * Export Course Files root dir and all subfolders and files
   * @param excludeEntryIds A set of EntryIds that by their id should be excluded from being copied. Can be null.
   * @throws FileSystemException
   * @throws PersistenceException
   */
  public void exportCSFilesAndFolders(String homeDir, String rootTempFolder,
      Map<String, String> exportedBridelinIds, Set<String> excludeEntryIds)

      throws FileSystemException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();

    try {
    FileSystemEntry fsf = null;

    //The user may not have access to the top level home dir, but may still
    //have access to files within that directory, so the home dir is looked up with security overridden.
    BridelinContextUtil.overrideSecurityManager(ctx);
      try
      {
        fsf = BridelinFileSystemUtil.findFileSystemEntryByRequest(homeDir, ctx);
      }
      catch (FailedToFindException ftfe)
      {
        LogServiceFactory.getInstance().log("The specified Course Files path, " + homeDir + ", does not exist.", ftfe, LogService.Verbosity.INFORMATION);
      }
      finally
      {
        BridelinContextUtil.restoreSecurityManager(ctx);
      }


    if (fsf != null)
    {
      File rootDir = new File(rootTempFolder);
      FileUtilEx.mkdir(rootDir);
      // Mapping the home directory to the temp root lets exportCSDirectory resolve every path
      // under home relative to that root.
      exportedBridelinIds.put(homeDir, rootTempFolder);

          // The home entry must be a directory. exportCurrentFolder is false because the root is
          // already mapped above.
          exportCSFilesAndFolders((FileSystemDirectory)fsf,
          BridelinUtil.removeExtraSlashes(homeDir), rootDir, exportedBridelinIds, ctx, excludeEntryIds, false);
    }
      ctx.commitContext();
    }
    catch (BridelinException xe)
    {
      // A Bridelin failure rolls back and is not rethrown, so callers get no signal beyond the
      // rollback.
      BridelinContextUtil.rollbackContext(ctx);
    }
    finally {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  public void exportCSFilesAndFolders(FileSystemDirectory csDir,
      String homeDir, File rootDir, Map<String, String> exportedBridelinIds,
      Context ctx, Set<String> excludeEntryIds, boolean exportCurrentFolder) throws
      BridelinException, PersistenceException, FileSystemException

  {
    // An excluded directory skips its whole subtree, not just the folder itself.
    if(excludeEntryIds != null && excludeEntryIds.contains(csDir.getEntryID()))
    {
      return;
    }
    
      if (exportCurrentFolder)
      {
        exportCSDirectory(rootDir, csDir, homeDir, ctx, exportedBridelinIds);
      }
      
      CSFileArchiverFSEProcessor fseProcessor = new CSFileArchiverFSEProcessor(homeDir, rootDir, exportedBridelinIds, ctx, excludeEntryIds);
      try
      {
        // Only readable contents are visited. The declared checked exceptions propagate; anything
        // else is logged and the remaining export continues.
        BridelinFileSystemUtil.processReadableDirectoryContents(csDir, ctx, false, fseProcessor);
      }
      catch (BridelinException | PersistenceException | FileSystemException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().log("Error exporting the contents of the directory " + csDir.getName(), e, LogService.Verbosity.ERROR);
      }
  }
  
  /**
   * Files are exported as soon as they are visited. Directories are queued with addDirectory and
   * exported afterwards in processDirectories. A failure on one entry is logged so its siblings
   * are still processed.
   */
  private class CSFileArchiverFSEProcessor extends FileSystemEntryProcessor 
  {
    private String _homeDir; 
    private File _rootDir; 
    private Map<String, String> _exportedBridelinIds; 
    private Context _ctx;
    private Set<String> _excludeEntryIds;
  
    CSFileArchiverFSEProcessor(String homeDir, File rootDir, Map<String, String> exportedBridelinIds, Context ctx, Set<String> excludeEntryIds)
    {
      _homeDir = homeDir;
      _rootDir = rootDir;
      _exportedBridelinIds = exportedBridelinIds;
      _ctx = ctx;
      _excludeEntryIds = excludeEntryIds;
    }
  
    @Override
    public void process(FileSystemEntry entry) throws Exception
    {
      try
            {
        if (entry instanceof FileSystemFile)
        {
          exportCSFile((FileSystemFile) entry, _homeDir, _rootDir, _exportedBridelinIds, _ctx, _excludeEntryIds);
        }
        else if(entry instanceof FileSystemDirectory)
        {
          addDirectory(entry);
        }
            }
            catch (Exception e)
            {
        LogServiceFactory.getInstance().log("Error exporting the contents of the entry " + entry.getName(), e, LogService.Verbosity.ERROR);
            }
    }
  
    /**
     * processes all the directories in memory after the BridelinFileSystemUtil.processReadableDirectoryContents completes.
     * Any new entries found will be added to the processor as it works this list.
     * @throws Exception
     */
    @Override
    public void processDirectories() throws Exception
    {
      FileSystemDirectory fsd = null;
      Iterator<String> dirsIter = _dirs.iterator();
      String csDir = null;
      while (dirsIter.hasNext())
      {
        try
        {
          csDir = dirsIter.next();
          fsd = (FileSystemDirectory) BridelinFileSystemUtil.findFileSystemEntryByRequest(csDir, _ctx);
          // The directory leaves the queue before its subtree is exported. The subtree export runs
          // with its own processor.
          dirsIter.remove();
          exportCSFilesAndFolders(fsd, _homeDir, _rootDir, _exportedBridelinIds, _ctx, _excludeEntryIds, true);
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().log("Error exporting the contents of the directory " + csDir, e, LogService.Verbosity.ERROR);
        }
      }
    }
  }
  
  /**
   * Returns the local folder for a content-system directory, creating and mapping every missing
   * level below the root. In non-cartridge mode, home "/c/C1" and directory "/c/C1/a/b" give
   * root/a__xid-<id of a>/b__xid-<id of b>, with "/c/C1/a" and "/c/C1/a/b" both recorded.
   */
  private String exportCSDirectory(File rootDir, FileSystemDirectory csDir, String homeDir, Context ctx,
      Map<String, String> exportedBridelinIds) throws FileSystemException, BridelinException, PersistenceException

  {
    String csDirName = csDir.getName();
    //Search exported directory paths to see if this exact path was exported previously.
    String localDir = exportedBridelinIds.get(csDirName);

    if(StringUtil.notEmpty(localDir))
    {
      //We've exported this full path, just return it to the export process maps the original bridelin path.
      return localDir;
    }

    if(csDirName.equals(homeDir))
    {
      //we must be copying the home dir, return the root export temp folder.
      localDir = rootDir.getAbsolutePath();
      exportedBridelinIds.put(csDirName, localDir);
      return localDir;
    }

    //Okay this entry isnt in any previously checked folder tree...so get going.
      String csDirToCopy = csDirName.replaceFirst(Pattern.quote(homeDir), "");
    String parentDir = homeDir;

    String[] subFolders = csDirToCopy.split("/");
    File localFolder = rootDir;

      if(subFolders == null)
        return localDir;
		
      String currentFolder = "";

      for (String subFolder : subFolders)
      {
        if(StringUtil.isEmpty(subFolder))
          //if the first character is a / then there will be an empty string at the front. skip
        {
          continue;
        }
        currentFolder += "/" + subFolder;
        String currentCSDir = parentDir + currentFolder;
        localDir = exportedBridelinIds.get(currentCSDir);

        if(StringUtil.isEmpty(localDir))
      {
          //This subfolder hasn't been exported yet.

      FileSystemEntry currentDir = csDir;
          // The last level is csDir itself, so only intermediate levels need a lookup.
          if(!currentCSDir.equals(csDirName))
          {
            //We haven't properly dealt with this sub dir. Load it now.

            currentDir = BridelinFileSystemUtil.findFileSystemEntryByRequest(currentCSDir, ctx);
          }
          if(!(currentDir instanceof FileSystemFile))
          {
            //Don't try to copy a file, otherwise we won't have enough bridelin id info.
            if (_commonCartridge)
            {
              /* Special handling for Common Cartridge manifests
                NOTE: Leading folders in path must also be blocklisted for import, or checked for during processing.
                i.e. /ccres1/deeper1/deeper2 - /ccres1 must be ignored for this pattern to work. */
              if (currentFolder.equals("/" + subFolder) && CC_RES_FOLDER_PATTERN.matcher(subFolder).matches())
              {
                /* Create dir with millisecond timestamp to avoid clashing with other /ccres# directories
                   to prevent multiple iterations of the pattern from all mapping to the same directory. */
                localFolder = new File(localFolder, subFolder + "_" + (System.currentTimeMillis() % 1000));
              }
              else
              {
                localFolder = new File(localFolder, subFolder);
              }
            }
            else
            {
              localFolder = new File(localFolder, subFolder + FILE_ID_PREFIX + currentDir.getEntryID());
            }
            
            if(!localFolder.exists())
            {
              FileUtilEx.mkdirs(localFolder);

              exportMetadataFile(currentDir, localFolder);

              localDir = localFolder.getAbsolutePath();
              exportedBridelinIds.put(currentCSDir, localDir);
            }

      }
      }
        else
        {
          // The already exported folder becomes the parent for the deeper levels.
          localFolder = new File(localDir);
        }
    }
    
    return localDir;
  }

  /**
   * Returns true only when this call wrote the file. Unreadable, excluded or already exported
   * files return false.
   */
  public boolean exportCSFile(FileSystemFile entry, String homeDir, File rootDir,
      Map<String, String> exportedBridelinIds, Context ctx, Set<String> excludeEntryIds)
    throws FileSystemException, BridelinException, PersistenceException, IOException
  {  
    boolean exported = false;

      //Only worry about copying a file, if we can even read it.
    if (ctx.isEntryReadable(entry))
      {
        if(excludeEntryIds != null && excludeEntryIds.contains(entry.getEntryID()))
      {
        return exported;
      }

      String strFileBaseName = FileSystemUtil.getBaseName(entry.getName());
      String strFilePathName = FileSystemUtil.getParentFullName(entry.getName());
      String filePathDir = "";


      filePathDir = exportedBridelinIds.get(strFilePathName);

      if(StringUtil.isEmpty(filePathDir)) //Let's see if this this directory has been already moved
      {
              FileSystemEntry fsf = BridelinFileSystemUtil.findFileSystemEntryByRequest(
                strFilePathName, ctx);

            // The parent entry must be a directory. Exporting it also maps it, so later siblings
            // skip this lookup.
            filePathDir = exportCSDirectory(rootDir, (FileSystemDirectory)fsf, homeDir, ctx,
                exportedBridelinIds);
          }

          String name = strFileBaseName;
          String extension = "";

          // The split is at the last dot: "report.final.pdf" gives "report.final" and ".pdf". A
          // name with no dot gets no extension.
          int lastIndex = strFileBaseName.lastIndexOf(".");
          if (lastIndex > -1)
          {
            name = strFileBaseName.substring(0, lastIndex);
            extension = strFileBaseName.substring(lastIndex);
          }
          
          File targetFile;

          if (_commonCartridge)
          {
            // protect existing course files structure in archived exports
            if (homeDir.equals(strFilePathName) &&
                (strFileBaseName.equalsIgnoreCase("imsmanifest.xml") ||
                 (extension.isEmpty() && CC_RES_FOLDER_PATTERN.matcher(strFileBaseName).matches())))
            {
              // For example, "imsmanifest.xml" becomes "imsmanifest_417.xml". The suffix is 0–999
              // from the clock.
              name += "_" + (System.currentTimeMillis() % 1000);
            }

            targetFile = new File(filePathDir + File.separator + name + extension);
          }
          else
          {
            // The target is "<name>__xid-<entryId>[-<version>]<ext>", e.g.
            // "notes__xid-123_1-2.pdf". The version part must stay consistent with the key in
            // copyCSFile.
            StringBuilder sb = new StringBuilder();
            sb.append(filePathDir);
            sb.append(File.separator);
            sb.append(name);
            sb.append(FILE_ID_PREFIX);
            sb.append(entry.getEntryID());

            if(entry.isRevisionable())
            {
              int v = entry.getFileVersion();
              sb.append("-" + v);
            }

            sb.append(extension);
            targetFile = new File(sb.toString());
          }

          exported = copyCSFile(entry, targetFile, exportedBridelinIds);
          }

    return exported;
  }
  private static Context getContext()
  {
    return BridelinContextUtil.getContext();
  }

  /**
   * Set this before exporting. It changes folder and file naming, metadata output and the values
   * stored in the export map.
   */
  public void setCommonCartridge(boolean commonCartridge)
  {
    _commonCartridge = commonCartridge;
  }
}
