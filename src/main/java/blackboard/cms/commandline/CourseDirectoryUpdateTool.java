/*
 * Points course home directories in the content system at new paths, creating the last path
 * segment when it is missing. run first takes course-to-directory pairs from a single source: one
 * course id, a data source batch uid, or a comma-separated feed file, each giving a map from
 * course Id to directory path. It then walks the pairs under an overridden security manager,
 * creates a missing directory when its parent exists, and records the path in the document
 * manager's home directory registry. main parses the -c, -d, -f and -p options, checks that a
 * source is given and that a feed file exists, and then runs the tool through the shared
 * command-line runner.
 */
package blackboard.cms.commandline;

import blackboard.cms.cxutil.CSFileExporter;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.db.logging.Logger;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Command Line Tool to update course directories in the content system.
 */
public class CourseDirectoryUpdateTool extends ContentAreaPopulationTool implements CommandLineTool
{
    /**
     * run uses only the first non-empty value among course id, batch uid and file name, in that
     * order, and ignores the others.
     */
    private String _strCourseId = null;
    private String _strDataSourceBUid = null;
    private String _strFileName = null;
    /**
     * Directory path given to every course found by course id or batch uid; feed file lines carry
     * their own path instead.
     */
    private String _strHomeDir = null;
    private BbResourceBundle _resBundle;

    /**
     * Classifies a trimmed feed file line; only CONTENT lines are parsed.
     */
    private enum LineType
    {
        HEADER, FOOTER, CONTENT
    }

    /**
     * This creation tool may analyze the feed file for 3 different methods.
     * course id, bacth uid, feed file. The output info will put into log
     */
    public CourseDirectoryUpdateTool(String strCourseId, String strDataSourceBUid,
        String strFileName, String strHomeDir)
    {
        _strCourseId = strCourseId;
        _strDataSourceBUid = strDataSourceBUid;
        _strFileName = strFileName;
        _strHomeDir =strHomeDir;

        // This bundle supplies the I/O messages logged while reading the feed file and closing
        // readers.
        BundleManager bMgr = BundleManagerFactory.getInstance();
        _resBundle = bMgr.getBundle("snapshot");

    }

    public int run(Logger logger) throws Exception
    {
        if (!ContentSystemSettings.Area.Course.isAvailable()) {
            printContentAreaAvailabilityErrorMsg(logger,
                ContentAreaPopulationTool.COURSES_CONTENT_AREA,
                ContentAreaPopulationTool.COURSE);
            return 1;
        }

        // Stays empty when no source is set, so the loop does nothing and run returns 0; main
        // rules that case out.
        Map<Id,String> map = new HashMap<Id,String>();

        if (StringUtil.notEmpty(_strCourseId))
        {
            map = getCourseIdsByCourseId(_strCourseId);
        }
        else if (StringUtil.notEmpty(_strDataSourceBUid))
        {
            map = getCourseIdsByDataSourceBatchUid(_strDataSourceBUid);
        }
        else if (StringUtil.notEmpty(_strFileName))
        {
            map = getCourseIdsFromFeedFile(_strFileName);
        }

        // A null map means the lookup failed and the helper has already logged it, so no context
        // is opened.
        if (null == map)
        {
            return 1;
        } //if

        Context ctx = null;
        try {
            ctx = BridelinContextUtil.getContext();
            BridelinContextUtil.overrideSecurityManager(ctx);

            // Each entry has its own try, so a failing course is logged and the rest still run;
            // the method returns 0 either way.
            for (Map.Entry<Id,String> entry : map.entrySet())
            {
                Id courseId = null;
                String courseHomeDir = null;
                try
                {
                    courseId = entry.getKey();
                    courseHomeDir = BridelinUtil.removeExtraSlashes(entry.getValue());
                    FileSystemEntry fse = FileSystem.findEntry(
                            BridelinData.getVirtualServer(), courseHomeDir, false, ctx);
                    if (fse == null)
                    {
                        // create directory to hold HomeDirectory name if
                        // necessary
                        int rootPos = courseHomeDir.lastIndexOf("/");
                        // Worked example: "/courses/BIO101" has its last slash at index 8, so
                        // rootDir is "/courses" and the name to create is "BIO101". A path with no
                        // slash gives -1, substring throws, and the catch below logs it.
                        String rootDir = courseHomeDir.substring(0, rootPos);
                        FileSystemEntry fseRoot = FileSystem.findEntry(
                                BridelinData.getVirtualServer(), rootDir, false, ctx);
                        // Only the last segment is created, so a missing parent skips this course
                        // without registering it; the message goes to both the tool log and the
                        // platform log.
                        if(fseRoot == null)
                        {
                            String msg = String.format("%s does not exist.", rootDir);
                            logger.info(msg);
                            LogServiceFactory.getInstance().logInfo(msg);
                            continue;
                        }

                        String dirNameToCreate = courseHomeDir.substring(rootPos + 1);
                        // Illegal filename characters are stripped from the new directory's name
                        // only.
                        dirNameToCreate = BridelinUtil.removeIllegalFilenameChars(dirNameToCreate);

                        CSFileExporter.createDir(rootDir, dirNameToCreate);
                    }//inner if

                    // Runs whether the directory already existed or was just created.
                    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().setHomeDirectoryRegistry(courseId, courseHomeDir);
                } //try
                catch (Exception ex)
                {
                    logger.error("( " + courseHomeDir + " ): " + ex.getMessage());
                    logger.error(ex);

                    String msg = String.format(
                            "ERROR occured when update course home directory to %s.", courseHomeDir);
                    LogServiceFactory.getInstance().logError(msg, ex);

                } //catch
            } //for
        } finally {
            // Releases the context before restoring the security manager; this also runs when
            // something throws outside the per-entry catch.
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }

        return 0;
    }

    /**
     * This method is called when this tool is run from the command-line.
     *
     * @param args
     */
    public static void main(String[] args)
    {
        String strCourseId = null;
        String strDataSourceBUid = null;
        String strFileName = null;
        String strHomeDir = null;


        // Each of the four options takes an argument.
        Getopt opt = new Getopt("Course Directory Update", args, "c:d:f:p:");
        // Turns off Getopt's own error printing; an unknown option comes back as '?', which no
        // case matches, so it is ignored.
        opt.setOpterr(false);
        for (int c = -1; (c = opt.getopt()) != -1;)
        {
            switch (c)
            {
                case 'c':
                    strCourseId = opt.getOptarg();
                    break;
                case 'd':
                    strDataSourceBUid = opt.getOptarg();
                    break;

                case 'f':
                    strFileName = opt.getOptarg();
                    break;
                case 'p':
                    strHomeDir = opt.getOptarg();
                    break;
            }

        }

        // At least one source is required; -p alone is not enough.
        if (StringUtil.isEmpty(strCourseId) && StringUtil.isEmpty(strDataSourceBUid)
            && StringUtil.isEmpty(strFileName))
        {
            BbSystemWrapper.println("You must provide correct parameters for course and directory you wish to update.");
            System.exit(1);
        }

        // The feed file is checked up front, so a wrong path fails before any context is set up.
        if (StringUtil.notEmpty(strFileName))
        {
            File feedFile = new File(strFileName);
            if (!FileUtil.exists(feedFile))
            {
                BbSystemWrapper.println("Could not find file. Please provide whole path and file name.");
                System.exit(1);
            } //if
        } //if

        CourseDirectoryUpdateTool dct = new CourseDirectoryUpdateTool(strCourseId, strDataSourceBUid,
            strFileName, strHomeDir);
        CommandLine.runCommandLineTool(dct);
    }


    /**
     * Returns a one-entry map from the course's Id to _strHomeDir, or null when the course is
     * unknown or loading fails, which makes run exit with 1.
     */
    private Map<Id,String> getCourseIdsByCourseId(String strCourse)
    {
        try
        {
            Map<Id, String> mapCourse = new HashMap<Id,String>();

            Course course = CourseDbLoader.Default.getInstance().loadByCourseId(strCourse);
            mapCourse.put(course.getId(), _strHomeDir);

            return mapCourse;
        }
        catch (KeyNotFoundException exc)
        {
            LogServiceFactory.getInstance().logInfo(strCourse + "is not exist.");
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logError(exc.getMessage());
        }

        return null;
    }

    /**
     * All courses in the batch share _strHomeDir; a batch with no courses gives an empty map, so
     * run does nothing and returns 0.
     */
    private Map<Id,String> getCourseIdsByDataSourceBatchUid(String strDataSourceBUid) {
        try {
            Map<Id, String> mapCourse = new HashMap<Id,String>();
            List<Course> courses = CourseDbLoader.Default.getInstance().loadByDataSourceBatchUid(
                strDataSourceBUid);
            Iterator<Course> itCrs = courses.iterator();

            while (itCrs.hasNext()) {
                Course crsInt = itCrs.next();
                mapCourse.put(crsInt.getId(), _strHomeDir);
            }
            return mapCourse;
        }
        catch (KeyNotFoundException exc) {
            LogServiceFactory.getInstance().logInfo(strDataSourceBUid + "is not exist.");

        }
        catch (Exception exc) {
            LogServiceFactory.getInstance().logError(exc.getMessage());
        }
        return null;
    }

    /**
     * Lines are trimmed, blank ones are skipped and header or footer marker lines are ignored;
     * every other line is split on commas into a course id and a directory, and further fields are
     * ignored. A later line for the same course replaces an earlier one in the map. Returns null
     * if the file cannot be read or an error other than an unknown course occurs.
     */
    private Map<Id, String> getCourseIdsFromFeedFile(String strFileName)
    {
        Reader dataFileReader = null;
        LineNumberReader src = null;
        String tmpLine = null;
        Map<Id, String> mapCourse = new HashMap<Id, String>();

        LineType lt = null;

        try
        {
            dataFileReader = FileUtil.getPreparedFileReader(new File(strFileName));
            src = new LineNumberReader(dataFileReader);

            while ((tmpLine = src.readLine()) != null)
            {
                tmpLine = tmpLine.trim();
                Course crs = null;
                String strCourseId = null;
                String strCourseDirectory = null;

                // reject empty String;
                if (tmpLine.length() == 0)
                {
                    continue;
                } //if

                lt = isLineReserved(tmpLine);
                switch (lt)
                {
                    case HEADER:
                        break;
                    case FOOTER:
                        break;
                    case CONTENT:
                        try
                        {
                            // StringTokenizer skips empty fields, e.g. "BIO101,,/courses/bio"
                            // yields "BIO101" and "/courses/bio"; a line with one field leaves the
                            // directory null.
                            StringTokenizer tkn = new StringTokenizer(tmpLine, ",");

                            if (tkn.hasMoreElements())
                            {
                                strCourseId = (String) tkn.nextElement();
                            } //if

                            if (tkn.hasMoreElements())
                            {
                                strCourseDirectory = (String) tkn.nextElement();
                            } //if

                            crs = CourseDbLoader.Default.getInstance().loadByCourseId(strCourseId);
                            mapCourse.put(crs.getId(), strCourseDirectory);
                        } //try
                        catch (KeyNotFoundException exc)
                        {
                            // An unknown course id skips only this line; any other exception
                            // leaves the loop and makes the whole file give null.
                            LogServiceFactory.getInstance().logInfo(strCourseId + "is not exist.");
                        }
                } //switch

            } //WHILE

            return mapCourse;
        } //try
        catch (FileNotFoundException exc)
        {
            BbSystemWrapper.println(_resBundle.getString("stream.msg.io"));
            LogServiceFactory.getInstance().logError(_resBundle.getString("stream.msg.io"), exc);

        }
        catch (IOException exc)
        {
            LogServiceFactory.getInstance().logError(_resBundle.getString("stream.err.io"), exc);
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logError(exc.getMessage());
        }
        finally
        {
            // Both readers are closed; close ignores null and logs a warning instead of throwing
            // on IOException.
            close(dataFileReader);
            dataFileReader = null;

            close(src);
            src = null;
        }

        return null;
    }

    protected void close(Reader reader)
    {
        if (reader == null)
        {
            return;
        } //if

        try
        {
            reader.close();
        } //try
        catch (java.io.IOException io)
        {
            LogServiceFactory.getInstance().logWarning(_resBundle.getString("stream.err.io"), io);
        } //catch
    }

    /**
     * Matches the markers anywhere in the line and tests the header marker first, so a line
     * holding both counts as HEADER.
     */
    private LineType isLineReserved(String val)
    {
        if (val.indexOf("***FileHeader") != -1)
        {
            return LineType.HEADER;
        }
        else if (val.indexOf("***FileFooter") != -1)
        {
            return LineType.FOOTER;
        }
        else
        {
            return LineType.CONTENT;
        }
    }
}
