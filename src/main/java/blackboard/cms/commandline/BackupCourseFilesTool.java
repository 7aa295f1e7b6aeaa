/*
 * Command-line tool that copies the files of one course's home directory in the content system
 * into a timestamped zip file under a given local folder. run takes a content-system context,
 * overrides the security manager, checks the course and the target folder, then archives the home
 * entry. Zip output goes into an in-memory buffer that sendChunks drains to the file. The context
 * is released and the security manager restored on every exit from run.
 */
package blackboard.cms.commandline;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.data.course.Course;
import blackboard.db.logging.Logger;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtilEx;
import blackboard.util.GeneralUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

public class BackupCourseFilesTool
		implements CommandLineTool
{
	private final String _path;
	private final String _courseId;

	private String _zipFileName;
	private ZipOutputStream m_zip;
	private ByteArrayOutputStream m_byteOut;
	private FileOutputStream m_fileOut;
	/**
	 * Set by finish and passed to sendChunks as its force flag, so only the final flush writes a
	 * buffer smaller than BUFFER_SIZE.
	 */
	private boolean m_archiveIsClosed = false;

	private static final int BUFFER_SIZE = 64 * 1024;
	
	private int m_numberOfFilesInArchive = 0;

	public BackupCourseFilesTool(String courseId, String path)
	{
		_path = path;
		_courseId = courseId;
	}

	public int run(Logger logger)
			throws Exception
	{
		Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			BridelinContextUtil.overrideSecurityManager(ctx);
			
			Course course = checkCourse(_courseId);
			if(course == null)
			{
				logger.error("The course with the provided course id does not exist.");
				return 1;
			}

			if(!checkCreateDir(_path))
			{
				logger.error("Disable to make the folder with the provided path.");
				return 1;
			}

			String strLocation = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(course);
			m_byteOut = new ByteArrayOutputStream(2*BUFFER_SIZE);
			m_zip = new ZipOutputStream(m_byteOut);
			String timestamp = GeneralUtil.logFileTimeStamp();
			_zipFileName = _path + "/" + _courseId + "_" + timestamp + ".zip";
			m_fileOut = new FileOutputStream(_zipFileName);
			// A null entry skips archiving, and the tool still returns 0.
			FileSystemEntry l_currEntry = FileSystem.findEntry(BridelinContextUtil.getVirtualServer(), strLocation, false, ctx);
			if (l_currEntry != null)
			{
				addEntryToArchive(l_currEntry, strLocation);
			}

			return 0;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			logger.error(ex);
			return 1;
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
			BridelinContextUtil.restoreSecurityManager(ctx);
		}
	}
	
	/**
	 * Main class that runs the tool, includes error checking for command-line
	 * argument count.
	 * 
	 * @param args
	 *            command-line arguments providing information on how to run the
	 *            tool
	 */
	public static void main(String[] args)
	{
		if (!CommandLine.hasAllArgs(args, 2))
		{
			BbSystemWrapper.println("You must provide the courseId and path.");
			System.exit(1);
		}

		String courseId = args[0];
		String path = args[1];

		BackupCourseFilesTool tool = new BackupCourseFilesTool(courseId, path);		
		CommandLine.runCommandLineTool(tool);
	}
	
	/**
	 * Returns false only when creating the folder throws; the failure is logged, and run then
	 * exits with 1.
	 */
	private boolean checkCreateDir(String path)
	{
		boolean bDir = false;

		try
		{
			File dirFile = new File(path);
			FileUtilEx.mkdir(dirFile);
			bDir = true;
		}
		catch (Exception exc)
		{
			LogServiceFactory.getInstance().logError(exc.getMessage());
		}

		return bDir;
	}

	/**
	 * Returns null both when no course has this id and on any other load failure. The first case
	 * is logged at info level and the rest at error level, and run reports both as a missing
	 * course.
	 */
	private Course checkCourse(String courseId)
	{
		try
		{
			Course course = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
			return course;
		}
		catch (KeyNotFoundException exc)
		{
			LogServiceFactory.getInstance().logInfo(courseId + "is not exist.");
		}
		catch (Exception exc)
		{
			LogServiceFactory.getInstance().logError(exc.getMessage());
		}

		return null;
	}
	
	private void addEntryToArchive(FileSystemEntry p_entry, String p_workingDir) throws Exception
	{
		// A directory contributes only the files directly inside it; subdirectories are skipped,
		// not descended into.
		if (p_entry instanceof FileSystemDirectory)
		{
			FileSystemEntry[] l_entries = ((FileSystemDirectory) p_entry).getFindableEntries();

			int l_numEntries = (l_entries == null ? 0 : l_entries.length);

			for (int i=0; i < l_numEntries; i++)
			{
				if (l_entries[i] instanceof FileSystemFile)
				{
					FileSystemFile f = (FileSystemFile)l_entries[i];
					addFileToArchive(f, getFileNameForArchive(l_entries[i], p_workingDir));
				}
			}
		}
		else
		{
			addFileToArchive((FileSystemFile)p_entry, getFileNameForArchive(p_entry, p_workingDir));
		}
		// Closes the archive after the single top-level entry, which is why run calls this method
		// only once.
		finish();
	}

	private void addFileToArchive(FileSystemFile p_file, String p_filename) throws Exception
	{
		if (p_file == null)
		{
			throw new Exception("Archive.addFileToArchive(): 75 - Null file passed into addFileToArchive.");
		}

		m_zip.putNextEntry(p_filename);

		long l_fileSize = p_file.getEntrySize();
		long l_bytesLeftToRead = l_fileSize;

		// Streams the file in chunks of at most BUFFER_SIZE bytes at increasing offsets. A
		// 150000-byte file reads 65536 bytes at offset 0, 65536 at 65536 and 18928 at 131072,
		// after which the counter goes negative and the loop ends. An empty file skips the loop
		// but still gets an entry.
		while (l_bytesLeftToRead > 0)
		{
			p_file.getFileContentWithoutClosing(
					m_zip.getOutputStream(),
					l_fileSize - l_bytesLeftToRead,
					Math.min(BUFFER_SIZE, l_bytesLeftToRead),
					true,
					false);

			l_bytesLeftToRead -= BUFFER_SIZE;

			// Force is false until finish, so this writes to disk only once the buffer holds at
			// least BUFFER_SIZE bytes, which keeps the whole archive from building up in memory.
			sendChunks(m_archiveIsClosed);
		}

		m_zip.closeEntry();
		m_numberOfFilesInArchive++;
	}

	private void sendChunks(boolean p_force) throws IOException
	{
		if (m_byteOut.size() >= BUFFER_SIZE || p_force)
		{
			m_byteOut.writeTo(m_fileOut);
			m_byteOut.reset();
		}
	}

	private void finish() throws Exception
	{

		try
		{
			m_archiveIsClosed = true;

			// finish is skipped when no file was added, so an empty directory produces no zip data
			// in the output file.
			if (m_numberOfFilesInArchive > 0)
			{
				m_zip.finish();
			}

			sendChunks(m_archiveIsClosed);

		}
		finally
		{
			m_byteOut.close();
			m_fileOut.close();
		}
	}
	
	/**
	 * Strips the working directory and the separator after it from the entry name. A working dir
	 * of /courses/C1 (length 11) turns /courses/C1/a.txt into a.txt by cutting 12 characters,
	 * while a null or one-character working dir such as / drops only the leading character.
	 */
	private static String getFileNameForArchive(FileSystemEntry p_file, String p_workingDir)
	{
		int l_prefixStrip;

		if (p_workingDir != null && p_workingDir.length() != 1)
		{
			l_prefixStrip = p_workingDir.length() + 1;
		}
		else
		{
			l_prefixStrip = 1;
		}

		String l_filename = p_file.getName().substring(l_prefixStrip);

		return l_filename;
	}
	
	/**
	 * Thin wrapper over the JDK zip stream; getOutputStream exposes it so file content written
	 * there is compressed into the current entry.
	 */
	private static class ZipOutputStream
	{
		private java.util.zip.ZipOutputStream m_javaOutputStream;

		private ZipOutputStream(OutputStream p_outputStream)
		{
			super();
			m_javaOutputStream = new java.util.zip.ZipOutputStream(p_outputStream);
		}

		private void putNextEntry(String p_filename) throws IOException
		{
			m_javaOutputStream.putNextEntry(new ZipEntry(p_filename));
		}

		private OutputStream getOutputStream()
		{
			return m_javaOutputStream;
		}

		private void finish() throws IOException
		{
			m_javaOutputStream.finish();
		}

		private void closeEntry() throws IOException
		{
			m_javaOutputStream.closeEntry();
		}
	}
}
