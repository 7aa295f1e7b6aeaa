/*
 * Repairs links inside content-system files of copied courses. Each target course comes from the
 * command line or from one line of a pipe-delimited feed file with a header line. For each course
 * the tool loads its attached content files, rewrites the entry ids embedded in each parseable
 * file so they point at matching copies under the target course, and writes changed files back.
 * main parses options and passes the tool to CommandLine.runCommandLineTool; run then walks the
 * input list and calls repairCourse per course, which resolves the courses and directory before
 * calling processCourse. processCourse feeds each file's text through processEmbeddedLinks, whose
 * callback calls processLink per link id, and one map per course, shared by both, records handled
 * names and resolved ids.
 */
package blackboard.cms.commandline;

import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.cxutil.VTBEParserUtil;
import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.db.logging.Logger;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiUtil;

import gnu.getopt.Getopt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class allows you to run the repair process via a CLT.
 */
public class RepairCopiedFilesTool implements CommandLineTool
{
    /**
     * Set only by the feed-file constructor; when non-null, getUserInput reads every entry from it
     * and the three id fields below are not used.
     */
    private File _feedFile;
    
    /**
     * Used, with the two fields below, only in single-course mode; the source id may be null, in
     * which case links are resolved without a source home directory.
     */
    private String _sourceCourseId;
    /**
     * A null or empty target id makes repairCourse do nothing for that entry.
     */
    private String _targetCourseId;
    /**
     * Directory the source was originally copied into; repairCourse treats null as empty and
     * appends the target course id to a non-empty value.
     */
    private String _targetDirectory; 
  
    /**
     * Captures everything after the first two path segments, e.g. "/x/y/images/a.png" gives
     * "/images/a.png"; getRelativePath uses it only when there is no source home directory.
     */
    private static final Pattern DEF_RELATIVE_PATH_PATTERN = Pattern.compile("/[^/]+/[^/]+(/.+)", Pattern.CASE_INSENSITIVE);
  /**
   * RepairCopiedFilesTool constructor
   * @param feedFile the feed file listing the courses to repair
   */
    public RepairCopiedFilesTool(File feedFile) 
    {
        _feedFile = feedFile;
    }
    
    /**
     * Single-course mode: the three values become the only entry of the input list, and source id
     * and directory may be null.
     */
    public RepairCopiedFilesTool(String sourceCourseId, String targetCourseId, String targetDirectory) 
    {
        
        _sourceCourseId = sourceCourseId;
        _targetCourseId = targetCourseId;
        _targetDirectory = targetDirectory;
    }
    
    /**
     * Run the Repair Copied Files Tool.
     */
    public static void main(String[] args) {            
        String feedFilePath = null;
        String sourceCourseId = null;
        String targetCourseId = null;
        String targetDirectory = null;
        // Letters followed by a colon take an argument: -f feed file, -s source course id, -t
        // target course id, -p original target directory.
        Getopt opt = new Getopt("RepairCopiedFilesTool", args, "f:s:t:p:");
        opt.setOpterr(false); // prevent the Getopt from printing error messages
        int c = -1;
        while ((c = opt.getopt()) != -1) {                        
            switch (c) 
            {
                case 'f':
                    feedFilePath = opt.getOptarg();
                    break;
                case 's':
                    sourceCourseId = opt.getOptarg();
                    break;
                case 't':
                    targetCourseId = opt.getOptarg();
                    break;
                case 'p':
                    targetDirectory = opt.getOptarg();
                    break;
                default:
                // ignore
            }
        }
        // Only one of feed file or target id is required; when both are given, the feed file wins
        // below and the -s, -t and -p values are dropped.
        if ( StringUtil.isEmpty(feedFilePath) && StringUtil.isEmpty(targetCourseId)) 
        {
            String msg;
            
            msg = "To run the Repair copied files tool you must specify either the feedfile or target courseId";
            BbSystemWrapper.println(msg);
            System.exit(1);
        } 
        
        RepairCopiedFilesTool repairTool = null;
        if (StringUtil.notEmpty(feedFilePath))
        {            
            File feedFile = new File(feedFilePath);
            // A missing feed file ends the process with status 1 before any course is touched.
            if (!FileUtil.exists(feedFile)) 
            {
                BbSystemWrapper.println("Could not find feed file. Please check " + feedFilePath + " exists");
                System.exit(1);
            } else {
                repairTool = new RepairCopiedFilesTool(new File(feedFilePath));
            }
        } else {
            repairTool = new RepairCopiedFilesTool(sourceCourseId, targetCourseId, targetDirectory);
        }        
        CommandLine.runCommandLineTool(repairTool);
    }

    /**
     * Reads the repair parameters from the feed file.
     * @param feedFile
     * @return the list of parameters read, or null if the file could not be read.
     */
    private static List<RepairCopiedFilesInput> initUserInputFromFeedFile(File feedFile) {

        // init all local variables
        Reader dataFileReader = null;
        String tmpLine = null;

        // The bundle only supplies localized messages for the failure logs below.
        BbResourceBundle resBundle = BundleManagerFactory.getInstance().getBundle("snapshot");
        LineNumberReader src = null;
        List<RepairCopiedFilesInput> parameters = new ArrayList<RepairCopiedFilesInput>();

        try {
            // Get a pipe-delimited data file reader
            dataFileReader = FileUtil.getPreparedFileReader(feedFile);
            src = new LineNumberReader(dataFileReader);

            // The first non-blank line is dropped as a header, so a feed file whose first line is
            // already data loses that line.
            boolean firstLine = true;

            while ((tmpLine = src.readLine()) != null) {
                // Trimming first means lines of only whitespace are skipped and never taken as the
                // header.
                tmpLine = tmpLine.trim();
                if (tmpLine.isEmpty()) {
                    continue;
                }
                // Skip the first line as it will contain the header only
                if (firstLine) {
                    firstLine = false;
                    continue;
                }
                try {
                    // Delimiters are returned as tokens so nextField can tell an empty field from
                    // a present one; without them adjacent pipes would collapse and shift later
                    // fields into the wrong slot.
                    StringTokenizer tkn = new StringTokenizer(tmpLine, "|", true);
                    if (tkn.countTokens() == 0) {
                        String msg = "The following line in the feed file had no input to process and will be skipped: " + tmpLine;
                        RepairCopiedFilesToolLogger.getInstance().logInfo(msg);
                        continue;
                    }
                    
                    String sourceCourseId = null;
                    String targetCourseId = null;
                    String targetDirectory = null;
                    // Tokens are read in the order: target course id, source course id, target directory;
                    // any further tokens are ignored
                    if (tkn.hasMoreTokens()) 
                    {
                        // Example: the line "C2||/old" yields target "C2", source null (empty
                        // field) and directory "/old"; a line of just "C2" leaves both later
                        // values null.
                        targetCourseId = nextField(tkn);
                    }
                    if (tkn.hasMoreTokens()) 
                    {
                        sourceCourseId = nextField(tkn);
                    }
                    if (tkn.hasMoreTokens()) 
                    {
                        targetDirectory = nextField(tkn);
                    }                   
                    // An entry is added even if its target id is null; repairCourse then skips it.
                    parameters.add(new RepairCopiedFilesInput(sourceCourseId, targetCourseId, targetDirectory));
                } catch (Exception e) {
                    // A bad line is logged and skipped, and reading goes on with the next line.
                    RepairCopiedFilesToolLogger.getInstance()
                            .logError(resBundle.getString("stream.err.io"), e);
                }
            }

        } catch (FileNotFoundException e) {
            // A failure opening or reading the file discards every line parsed so far and returns
            // null, which run reports as no input.
            RepairCopiedFilesToolLogger.getInstance()
                    .logError(resBundle.getString("stream.msg.io"), e);
            return null;
        } catch (IOException e) {
            RepairCopiedFilesToolLogger.getInstance()
                    .logError(resBundle.getString("stream.err.io"), e);
            return null;
        } catch (Exception e) {
            RepairCopiedFilesToolLogger.getInstance()
                    .logError("Exception occurred.", e);
            return null;
        } finally {
            // Runs whether or not parsing succeeded; close ignores null readers and only logs a
            // warning if closing fails.
            close(dataFileReader);
            dataFileReader = null;
            close(src);
            src = null;
        }

        return parameters;
    }
    
    /**
     * Consumes tokens up to and including the next "|" and returns the last text token seen, or
     * null for an empty field. For "C2||/old" the three calls return "C2" (stops at the first
     * pipe), null (meets the second pipe at once) and "/old" (runs to the end of the line).
     */
    private static String nextField(StringTokenizer tkn) {
        String field = null;
        while (tkn.hasMoreTokens()) {
            String token = tkn.nextToken();
            if ("|".equals(token)) {
                break;
            }
            field = token;
        }
        return field;
    }

    /**
     * Null readers are ignored; an IOException from closing is logged as a warning and swallowed
     * rather than thrown.
     */
    protected static void close(Reader reader) {
        if (reader == null) {
          return;
        }
    
        try {
          reader.close();
        }
        catch (IOException io) {
            BbResourceBundle resBundle = 
                      BundleManagerFactory.getInstance().getBundle("snapshot"); 
            LogServiceFactory.getInstance().logWarning(resBundle.getString("stream.err.io"), io);
        }
    }
    /**
     * Initialize the user input parameters either from a feed file 
     * or individual source and target IDs
     * @return the list of user input parameters, or null if the feed file could not be read.
     */
    private List<RepairCopiedFilesInput> getUserInput() {
        // Returns null only when the feed file could not be read; in single-course mode the list
        // holds exactly one entry, even if its values are null.
        List<RepairCopiedFilesInput> inputList = new ArrayList<RepairCopiedFilesInput>();
        if (_feedFile != null) 
        {
            inputList = initUserInputFromFeedFile(_feedFile);
        } else {
            inputList.add(new RepairCopiedFilesInput(_sourceCourseId, _targetCourseId, _targetDirectory));
        }
        
        return inputList;
    }
    
    @Override
    public int run(Logger logger) throws Exception 
    {
        try 
        {            
            // Initialize the logging for the Repair Copied Files Tool
            RepairCopiedFilesToolLogger.initializeLogging();
            RepairCopiedFilesToolLogger.getInstance().logInfo("Begin repair process...");
            
            // Initialize the user input
            List<RepairCopiedFilesInput> inputList = getUserInput();

            // A null list (unreadable feed file) and an empty one (header only, or blank file)
            // both end the run with status 1 before any course is processed.
            if (null == inputList || inputList.isEmpty()) {
                logger.info("No input found");
                RepairCopiedFilesToolLogger.getInstance().logError("No user input found.");
                return 1;
            }

            // Loop through all specified courses to be processed
            for (RepairCopiedFilesInput parameters : inputList) {
                String sourceCourseId = parameters.getSourceCourseId();
                String targetCourseId = parameters.getTargetCourseId();
                String targetDirectory = parameters.getTargetDirectory();
                // Each course is repaired inside its own try, so one failure is logged and the
                // loop moves on to the next entry.
                try {
                    repairCourse(targetCourseId, sourceCourseId, targetDirectory);
                } catch (Exception e) 
                {
                    logger.error("( " + sourceCourseId + " ): " + e.getMessage());
                    String msg = "Exception occurred while repairing the copied file with courseId of " + targetCourseId;
                    RepairCopiedFilesToolLogger.getInstance().logError(msg, e);                    
                }
            }

            logger.info("Repair process completed.");
            RepairCopiedFilesToolLogger.getInstance().logInfo("Repair process completed.");
        } catch (Exception e) {
            String msg = "An exception occurred. Please check logs\\repairCopiedFilesToolLogge\\repair_copied_files_tool.log for details";
            logger.error(msg);
            RepairCopiedFilesToolLogger.getInstance().logError("Exception occured.", e);
            return 1;
        }
        return 0;
    }

    /**
     * Repairs the file links in the content files of the target course
     * @param tgtCourseIdString - String the target course id to be recovered
     * @param srcCourseIdString - String the source course id from which the target course were copied
     * @param originalTargetDir - String the original target directory to which the source course were copied
     * @throws Exception
     */
    public void repairCourse(String tgtCourseIdString, String srcCourseIdString, String originalTargetDir)
        throws Exception 
    {        
        // Load the Cloned Course - destination course
        if (StringUtil.notEmpty(tgtCourseIdString)) 
        {
            // Obtain DAO Loaders
            ContentFileDbLoader contentFileLoader = ContentFileDbLoader.Default.getInstance();
            CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
            // The license only decides whether a missing source course is logged as a warning or
            // as info; the repair runs either way.
            boolean hasCSLicense = LicenseComponent.ENTERPRISE_CONTENT_SYSTEM.isAvailable();         
            // Null becomes empty so the checks below can treat a missing directory as empty text.
            if (null == originalTargetDir) {
                originalTargetDir = "";
            }
        
            StringBuilder sb = new StringBuilder();
            sb.append("Begin repairing -- target_course_id=");
            sb.append(tgtCourseIdString);
            sb.append(", source_course_id=");
            sb.append(srcCourseIdString);
            sb.append(", original_target_directory=");
            sb.append(originalTargetDir);
            sb.append(", cs_license=");
            sb.append(hasCSLicense);
            RepairCopiedFilesToolLogger.getInstance().logInfo(sb.toString());            
        
            // A missing target course is logged as an error rather than thrown, so run continues
            // with the next course.
            Course tgtCourse = loadCourseByCourseId( tgtCourseIdString, courseLoader);
            if (tgtCourse != null) 
            {
                // Fetch the Content File list
                List<ContentFile> contentFileList = loadContentFile(tgtCourse,
                        contentFileLoader);
                // A course with no attached content files is skipped without loading the source
                // course.
                if (contentFileList != null && !contentFileList.isEmpty()) {                
                
                    if (StringUtil.notEmpty(originalTargetDir)) {
                        // Append the old target course Id to the original target directory
                        if (!originalTargetDir.endsWith("/")) {
                            // The target course id is added as its own segment: "/old" and "/old/"
                            // both become "/old/C2" for target course C2.
                            originalTargetDir += "/" + tgtCourse.getCourseId();
                        } else {
                            originalTargetDir += tgtCourse.getCourseId();
                        }
                    }
                
                    // Fetch the source course
                    Course srcCourse = null;
                    if (StringUtil.notEmpty(srcCourseIdString)) {
                        srcCourse = loadCourseByCourseId(srcCourseIdString,
                                courseLoader);
                    }
                    // A missing source course is not fatal: processCourse then has no source home
                    // directory, and getRelativePath falls back to dropping the first two path
                    // segments.
                    if (srcCourse == null) {
                        if (hasCSLicense) {
                            String msg = "Source Course id is invalid or omitted for Target Course with id: "
                                + tgtCourseIdString;
                            RepairCopiedFilesToolLogger.getInstance().logWarning(msg);
                        } else {
                            String msg = "Source Course id is invalid or omitted for Target Course with id: "
                                + tgtCourseIdString;
                            RepairCopiedFilesToolLogger.getInstance().logInfo(msg);                        
                        }
                    }

                    // Process content in the course
                    processCourse(tgtCourse, srcCourse, contentFileList,
                            originalTargetDir);
                }
            } else {
                String msg = String.format("Recovery for Target Course failed because Target Course id: %s does not exist." , tgtCourseIdString);
                RepairCopiedFilesToolLogger.getInstance().logError(msg);
            }
        }                    
    }
    
  /**
   * Processes all URLs in the attached content items of the course
   * @param tgtCourse Course the course (destination course)
   * @param srcCourse Course the courses from which the tgtCourse were cloned
   * @param contentFileList the content files of the target course
   * @param originalTargetDir the original target directory of the copy
   */
  private static void processCourse(Course tgtCourse, Course srcCourse, List<ContentFile> contentFileList, String originalTargetDir)
  throws Exception
  {    
    DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    ContentFileDbPersister contentFilePersister = ContentFileDbPersister.Default.getInstance();
    
    // Home directories are resolved once per course; srcHomeDir stays null when there is no source
    // course.
    String tgtHomeDir = docManager.getHomeDirectory(tgtCourse);
    String srcHomeDir = null;
    if (srcCourse != null)
    {
        srcHomeDir = docManager.getHomeDirectory(srcCourse);
    }

    // Keys are attached file names, mapped to themselves once processed, and link ids, mapped to
    // their resolved id by processLink, so each is handled at most once per course.
    Map<String, String> idMap = new HashMap<String, String>();
    for(ContentFile contentFile : contentFileList)
    {
        String attachedFileUrl = contentFile.getName();
        // A name already recorded is skipped, so a file shared by several content items is parsed
        // and rewritten once.
        if (!idMap.containsKey(attachedFileUrl)) 
        {
            Context ctx = null;
            FileSystemEntry entry = null;            
            String fileContent = null;
            String contentTitle = null;
            try 
            {                
                // Load the Content
                Content content = ContentDbLoader.Default.getInstance().loadById(contentFile.getContentId());
                // The title is used only in log messages; if loading the content fails, the outer
                // catch logs with a null title.
                contentTitle = content.getTitle();
            
                // Check if the Attached Content is stored in Content System
                if (contentFile.getStorageType() == AbstractContentFile.StorageType.CS) 
                {
                    ctx = BridelinContextUtil.getContext();                
                    // Lookup or read failures are logged here and leave fileContent null, so the
                    // file is skipped but still recorded as processed below.
                    try {
                        // Obtain the File System Entry that represents the file
                        entry = getFileSystemEntryByPath(contentFile.getName(), ctx);              
                        if (CSFileRestorer.needsParsing(entry))
                        {
                            fileContent = CSFileRestorer.getContentOfFileSystemEntry(entry, ctx);
                        }
                    } catch (Exception e) 
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Failed to update file link(s) for the content file, titled: ");
                        sb.append(contentTitle);
                        sb.append(", due to error in loading the attached course file.");
                        RepairCopiedFilesToolLogger.getInstance().logError(sb.toString(), e);                                     
                    }
                    // Empty content, or a file that needsParsing rejects, is left untouched.
                    if (StringUtil.notEmpty(fileContent))
                    {
                        // entry is non-null here because fileContent could only have been read
                        // from it; the parent path is taken relative to the target course.
                        String parentPathOfEntry = getParentPathOfParentFile(entry.getName(), tgtCourse);
                        String newFileContent = processEmbeddedLinks(fileContent, parentPathOfEntry, srcCourse, tgtHomeDir, srcHomeDir, originalTargetDir, contentTitle, idMap);

                        // The file is written back only when at least one link changed.
                        if (!StringUtil.isEqual(fileContent, newFileContent)) 
                        {
                            String newIdUrl = updateCSFile(newFileContent, entry.getName());
                            // When the write returns a different id URL, the content file record
                            // is renamed and persisted so it points at the stored file.
                            if (!StringUtil.isEqual(newIdUrl, contentFile.getName())) {
                                contentFile.setName(newIdUrl);
                                contentFilePersister.persist(contentFile);
                            }                                                                    
                        }
                    }
                } 
                // Reached only without an exception, so a file that failed with an exception is
                // tried again by a later content file with the same name.
                idMap.put(attachedFileUrl, attachedFileUrl);
            } catch(Exception e)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to update file link(s) for the content file, titled: ");                
                sb.append(contentTitle);
                sb.append(", due to exception.");
                RepairCopiedFilesToolLogger.getInstance().logError(sb.toString(), e);
            } finally {
                // The context is released for every file, including non-CS files where ctx is
                // still null.
                BridelinContextUtil.releaseContext(ctx);
            }
        }
    }     
  }

    /**
     * Resolves one embedded entry id to the id of the matching file under the target course.
     * Unresolved links and failures keep oldId, which is cached as well, so a bad link is searched
     * only once per course.
     */
    private static String processLink(String oldId, String parentPathOfParentFile, Course srcCourse, String tgtHomeDir, String srcHomeDir,
        String originalTargetDir, String contentTitle, Map<String, String> idMap) {

        String newId = idMap.get(oldId);        
        if (StringUtil.isEmpty(newId)) {            
            // getFileSystemEntryByPath is given the id URL form of the link, not the raw id.
            String oldIdUrl = BbWebuiUtil.getBridelinIdUrl(oldId);
                      
            Context ctx = null;            
                        
            try {
                ctx = BridelinContextUtil.getContext();
                
                // Obtain the File System Entry that represents the file
                FileSystemEntry entry = getFileSystemEntryByPath(oldIdUrl, ctx);                
                
                String name = entry.getName();                                            
                // Links that already point under the target home directory or under the original
                // target directory are kept as they are.
                if (name.startsWith(tgtHomeDir))
                {
                    newId = oldId;
                } else if (!StringUtil.isEmpty(originalTargetDir) && name.startsWith(originalTargetDir))
                {
                    // The link already points to a file within the original target directory,
                    // so there is no need to restore it.
                    newId = oldId;
                } else {
                    // Otherwise the link points outside the copy, and its base name and its path
                    // relative to the source home are used to look for the copied file.
                    String srcBaseName = FileSystemUtil.getBaseName(entry.getName());
                    String srcRelativePath = getRelativePath(entry.getName(), srcHomeDir, srcCourse);                                   
                    
                    // Search file system for the occurrence of the specified filename
                    Properties searchProps = new Properties();
                    searchProps.put("filename", srcBaseName);            
                    // The search matches the base name only, so results can come from any folder;
                    // they are filtered below by full path.
                    List<FileSystemEntry> searchResultsList = CriterionSearchUtil.searchFileSystem(searchProps, ctx);
                    if (searchResultsList != null && !searchResultsList.isEmpty()) 
                    {
                        // Example: a link to "/courses/SRC/images/a.png" with source home
                        // "/courses/SRC" gives relative path "/images/a.png", and with parent path
                        // "/courses/C2" the first candidate is "/courses/C2/images/a.png".
                        String targetFileNameWithParentFilePath = parentPathOfParentFile + srcRelativePath;                        
                        String targetFileNameWithOriginalTargetDir = null;                
                        // A candidate that would equal an earlier one is left null, which never
                        // matches a result name, so the three candidates stay distinct.
                        if (!StringUtil.isEqual(parentPathOfParentFile, originalTargetDir)) 
                        {                    
                            targetFileNameWithOriginalTargetDir = originalTargetDir + srcRelativePath;
                        }
                        String targetFileNameWithHomeDir = null;
                        if (!StringUtil.isEqual(parentPathOfParentFile, tgtHomeDir) && !StringUtil.isEqual(originalTargetDir, tgtHomeDir))
                        {
                            targetFileNameWithHomeDir = tgtHomeDir + srcRelativePath;                    
                        }
                        FileSystemEntry targetEntry = null;                            
                        Map<String, FileSystemEntry> refinedMap = new HashMap<String, FileSystemEntry>();                    
                        // An exact match on the parent-path candidate wins at once; matches on the
                        // other two are held aside and used in order: original target directory,
                        // then target home directory.
                        for (FileSystemEntry searchResult : searchResultsList) 
                        {
                            String searchResultName = searchResult.getName();
                            if (searchResultName.equals(targetFileNameWithParentFilePath)) 
                            {
                                targetEntry = searchResult;
                                break;
                            }
                            else
                            {
                                if (searchResultName.equals(targetFileNameWithOriginalTargetDir))
                                {
                                    refinedMap.put("targetFileNameWithOriginalTargetDir", searchResult);
                                }
                                if (searchResultName.equals(targetFileNameWithHomeDir))
                                {
                                    refinedMap.put("targetFileNameWithHomeDir", searchResult);
                                }                            
                            }
                        }
                        if (targetEntry == null)
                        {
                            targetEntry = refinedMap.get("targetFileNameWithOriginalTargetDir");
                            if (targetEntry == null)
                            {
                                targetEntry = refinedMap.get("targetFileNameWithHomeDir");                                
                            }
                        }
                        // If no candidate matches, newId stays empty and the error below is
                        // logged; the finally block then keeps oldId.
                        if (targetEntry != null)
                        {                        
                            newId = targetEntry.getEntryID();
                        }
                    }                    
                }                               
                if (StringUtil.isEmpty(newId)) 
                {
                    String msg = "Failed to update the file link: " + oldId + " in the content file, titled: " + contentTitle;
                    RepairCopiedFilesToolLogger.getInstance().logError(msg);
                }
            } catch(Exception e)
            {   
                // After rollback and logging, the finally block still sets newId to oldId, so the
                // link text stays as it was.
                BridelinContextUtil.rollbackContext(ctx);
                String msg = "Error occurred while updating the file link: " + oldId + " in the content file, titled: ";
                RepairCopiedFilesToolLogger.getInstance().logError(msg + contentTitle, e);
            } finally {
                // Runs on every path: ensures a non-empty result and caches it, so repeated ids in
                // the same course skip the lookup and search.
                if (StringUtil.isEmpty(newId)) {
                    newId = oldId;
                }
                idMap.put(oldId, newId);
                if (ctx != null) {
                    BridelinContextUtil.releaseContext(ctx);
                }
            }               
        } 
        return newId;
    }

    /**
     * Finds the top folder of the file within the course rather than its immediate parent. For
     * course C2, "/courses/C2/unit1/page.html" gives "/courses/C2" and
     * "/courses/C2/C2_ImportedContent_x/page.html" gives "/courses/C2/C2_ImportedContent_x".
     */
    private static String getParentPathOfParentFile(String filePath, Course course) 
    {
        String parentPath = "";                
        String courseIdFolder = "/" + course.getCourseId();
        String importedContentFolder = "/" + course.getCourseId() + "_ImportedContent_";
        int endIndex = -1;        
        // Each branch also needs characters after the matched folder name; otherwise it falls
        // through to the next check.
        if (filePath.contains(importedContentFolder) 
            && ( (filePath.indexOf(importedContentFolder) + importedContentFolder.length()) < filePath.length()))
        {        
            endIndex = filePath.indexOf("/", (filePath.indexOf(importedContentFolder) + 1));
        } else if (filePath.contains(courseIdFolder) 
            && ( (filePath.indexOf(courseIdFolder) + courseIdFolder.length()) < filePath.length()))
        {           
            endIndex = filePath.indexOf("/", (filePath.indexOf(courseIdFolder) + 1));    
        }
        // With no usable course folder, or no slash after it, the file's own directory is used,
        // e.g. "/library/docs/a.html" gives "/library/docs".
        if (endIndex < 0)
        {
            endIndex = filePath.lastIndexOf("/");                        
        }
        parentPath = filePath.substring(0, endIndex);
        return parentPath;
    }
    /**
     * Strips a home directory prefix, e.g. "/courses/SRC/img/a.png" with home "/courses/SRC" gives
     * "/img/a.png"; a path matching no known prefix is returned whole.
     */
    private static String getRelativePath(String srcPathName, String srcHomeDir, Course course) 
    {
        String relativePath = srcPathName;          
        if (StringUtil.notEmpty(srcPathName)) 
        {
            if (StringUtil.notEmpty(srcHomeDir)) 
            {        
                if (srcPathName.startsWith(srcHomeDir)) 
                {
                  relativePath = srcPathName.substring(srcHomeDir.length());
                } else if (course != null)
                {
                    String defaultFolder = getDefaultHomeDirectory(course);
                    if (!StringUtil.isEqual(srcHomeDir, defaultFolder) && srcPathName.startsWith(defaultFolder)) 
                    {
                      relativePath = srcPathName.substring(defaultFolder.length());
                    }
                }
            } else if (srcPathName.startsWith(BridelinData.Courses.getTLDName()) || srcPathName.startsWith(BridelinData.Orgs.getTLDName())) 
            {            
                // Take the part of the path after the first two folders
                Matcher matcher = DEF_RELATIVE_PATH_PATTERN.matcher(srcPathName);  
                if (matcher.find()) 
                {
                    relativePath = matcher.group(1);
                    
                }
            }
        } 
        return relativePath;
    }

    /**
     * Full service-level courses use the BridelinData.Courses TLD name and all other levels the
     * Orgs one, followed by "/" and the course id.
     */
    private static String getDefaultHomeDirectory(Course crs)
    {
      StringBuilder sb = new StringBuilder();
      
      if(crs.getServiceLevelType() == Course.ServiceLevel.FULL)
      {
        sb.append(BridelinData.Courses.getTLDName());
      }
      else
      {
        sb.append(BridelinData.Orgs.getTLDName());
      }
      sb.append("/").append(crs.getCourseId());
      return sb.toString();
    }

    private static String processEmbeddedLinks(String fileContent, 
        final String parentPathOfParentFile,          
        final Course srcCourse, 
        final String tgtHomeDir,
        final String srcHomeDir,
        final String originalTargetDir,
        final String contentTitle,  
        final Map<String, String> idMap)
        throws Exception {

        // Each id the parser reports goes through processLink and the returned id replaces it;
        // processCourse compares the resulting text with the input to decide whether to write.
        VTBEParserUtil.ParserCallback callback = new VTBEParserUtil.ParserCallback() 
        {            
                @Override
                public String call(String oldId)
                        throws Exception {
                    return processLink(oldId, parentPathOfParentFile, srcCourse, tgtHomeDir, srcHomeDir, 
                        originalTargetDir, contentTitle, idMap);
                }            
            };
            return VTBEParserUtil.parseWebDavVTBEText(fileContent, callback);                          
    }
    
    /**
     * Update the CS File with the new content
     * @param content String content with the new URL
     * @param csFilePath String the cs file path
     * @return the new FileSystemEntry id
     * @throws UnsupportedEncodingException
     * @throws FileSystemException
     */
    private static String updateCSFile(final String content, String csFilePath) 
    throws UnsupportedEncodingException, FileSystemException
    {
        // Content is encoded as UTF-8, and the stream is closed in finally even if the write
        // throws.
        InputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
        try 
        {
            DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
            // processCourse treats the returned string as the file's new id URL.
            return docManager.writeToContentSystem(csFilePath, inputStream, true);
        } finally {
            IOUtil.silentClose(inputStream);
        }        
    }
    
    /**
     * This method obtains a FileSystem Entry by its path
     * @param path String the path entry to be found
     * @return FileSystemEntry the FileSystemEntry whose name is the path 
     * passed as parameter; null if the path is null (for null string) or 
     * blank path is passed, in which case, the entry corresponding to the path, if any, is assumed null 
     */
    private static FileSystemEntry getFileSystemEntryByPath(String path, Context ctx) 
    throws Exception
    {
        FileSystemEntry entry = null;         
        if (StringUtil.notEmpty(path))
        {
            entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx);
        }
        return entry;        
    }
    
    /**
     * Only a missing course becomes null; other persistence errors propagate to repairCourse's
     * caller.
     */
    private static Course loadCourseByCourseId(String courseId, CourseDbLoader courseLoader)
    throws PersistenceException 
    {
        try 
        {
            return courseLoader.loadByCourseId(courseId);
        } catch (KeyNotFoundException knfe) 
        {
            return null;
        }        
    }
    
    /**
     * Loads only content files attached through the ContentFile handler; KeyNotFoundException
     * becomes null, which repairCourse handles like an empty list.
     */
    private static List<ContentFile> loadContentFile(Course course, ContentFileDbLoader loader)
    throws PersistenceException 
    {
        try 
        {
            return loader.loadByCourseIdAndContentHandler(course.getId(), ContentHandlerInfo.ContentFile);
        } catch (KeyNotFoundException knfe) 
        {
            return null;
        }        
    }            
}
