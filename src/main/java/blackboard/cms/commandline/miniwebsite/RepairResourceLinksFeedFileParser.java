package blackboard.cms.commandline.miniwebsite;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The Class RepairResourceLinksFeedFileParser.  Parses course ids from a given input file and returns
 * them as a set.
 */
public class RepairResourceLinksFeedFileParser
{
	/**
	 * Parse input file to get list of course ids for which the user wants to create resource links for.
	 *
	 * @param feedFile the feed file provided by the user
	 * @return set of course ids
	 */
	public static Set<String> initUserInputFromFeedFile(File feedFile)
	{
		// Read course id list from feed file.
		Reader dataFileReader = null;
		String tmpLine = null;
		// The bundle is loaded before the try block so that every catch block can use it for its
		// messages.
		BbResourceBundle resBundle = BundleManagerFactory.getInstance().getBundle("snapshot");
		LineNumberReader src = null;
		Set<String> courseIdList = new HashSet<String>();
		try
		{
			dataFileReader = FileUtil.getPreparedFileReader(feedFile);
			src = new LineNumberReader(dataFileReader);
			// The first non-blank line is treated as a header and dropped, even if it holds a
			// course id; blank lines before it do not count as the header.
			boolean firstLine = true;
			while ((tmpLine = src.readLine()) != null)
			{
				tmpLine = tmpLine.trim();
				if (tmpLine.isEmpty())
				{
					continue;
				}
				//Header line has to be skipped..
				if (firstLine)
				{
					firstLine = false;
					continue;
				}
				try
				{
					// Only the first pipe-separated field is used as the course id, so
					// "CRS101|Intro" yields "CRS101". A line of only pipes, such as "||", has zero
					// tokens and is logged and skipped.
					StringTokenizer tkn = new StringTokenizer(tmpLine, "|");
					if (tkn.countTokens() == 0)
					{
						String msg = "The following line in the feed file had no input to process and will be skipped: " + tmpLine;
						RepairResourceLinksLogger.getInstance().logInfo(msg);
						continue;
					}
					String courseId = null;
					if (tkn.hasMoreTokens())
					{
						courseId = tkn.nextToken();
					}
					// The set drops duplicate course ids and does not keep the order of the file.
					courseIdList.add(courseId);
				}
				catch (Exception e)
				{
					// A bad line is logged, and reading carries on with the next line.
					RepairResourceLinksLogger.getInstance().logError(resBundle.getString("stream.err.io"), e);
				}
			}

		}
		catch (FileNotFoundException e)
		{
			RepairResourceLinksLogger.getInstance().logError(resBundle.getString("stream.msg.io"), e);
			// Any failure while opening or reading the file returns null rather than an empty set,
			// so ids read before the failure are lost. Callers must check for null.
			return null;
		}
		catch (IOException e)
		{
			RepairResourceLinksLogger.getInstance().logError(resBundle.getString("stream.err.io"), e);
			return null;
		}
		catch (Exception e)
		{
			RepairResourceLinksLogger.getInstance().logError("Exception occurred.", e);
			return null;
		}
		finally
		{
			// This runs on every path, including the null returns; close() accepts a reader that
			// was never assigned.
			close(dataFileReader);
			dataFileReader = null;

			close(src);
			src = null;
		}
		return courseIdList;
	}

	/**
	 * Safely closes specified reader.
	 *
	 * @param reader the reader to close.
	 */
	private static void close(Reader reader)
	{
		// The reader is null when the file could not be opened.
		if (reader == null)
		{
			return;
		}
		try
		{
			reader.close();
		}
		catch (IOException io)
		{
			BbResourceBundle resBundle = BundleManagerFactory.getInstance().getBundle("snapshot");
			// A failure to close is only logged as a warning and does not change the method's
			// result.
			LogServiceFactory.getInstance().logWarning(resBundle.getString("stream.err.io"), io);
		}
	}
}
