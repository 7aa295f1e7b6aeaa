/*
 * Reads and sets a course home directory's storage quota in the Bridelin file system for the
 * content system. Setting the quota is handed to BridelinFileSystemUtil. Reading the quota gets a
 * context from BridelinContextUtil, looks up the course's home directory and releases the context
 * in a finally block. If the lookup finds nothing or fails, the docstore's default quota is used
 * instead. The course-copy quota takes the larger of two course quotas, and -1 in either course
 * overrides the other.
 */
package blackboard.cms.bridelin;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.contentsystem.util.CSUtil;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;

public class BridelinCSUtil implements CSUtil {
	public final static String NAME = "BridelinCSUtil";

	public BridelinCSUtil() {
	}

	public String getName() {
		return NAME;
	}

	public void setDirectoryQuota(Course course, long quota, boolean createIfNull)
			throws Exception {
		BridelinFileSystemUtil.setDirectoryQuota(course, quota, createIfNull);
	}

	public long getDirectoryQuota(Course course) {
		// A null course fails at once with an IllegalStateException whose message comes from the
		// admin resource bundle.
		if (null == course) {
		    BbResourceBundle admin = BundleManagerFactory.getInstance().getBundle("admin");
			String noCourse = admin.getString("admin.quota.set.null.course");
			throw new IllegalStateException(noCourse);
		}
		
		Context context = null;
		FileSystemDirectory fsd = null;
		
		try {
			context = BridelinContextUtil.getContext();
			String courseDirName = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(course);
			
			// A null result is not an error: control falls through to the docstore default below.
			fsd = (FileSystemDirectory)FileSystem.findEntry(
	    		BridelinData.getVirtualServer(), courseDirName, false, context );
			
			if (fsd != null) {
				long quota = fsd.getDirectoryQuota();
				// Both branches return the stored value unchanged, so a stored -1 reaches
				// getQuotaForCourseCopy, which treats it as winning over any other quota.
				if (-1 == quota) {
					return -1;
				} else {
					return quota;	
				}
			}
		} catch (BridelinException e) {
			// The exception is only logged and not rethrown, so a failed lookup returns the
			// default quota instead.
			LogServiceFactory.getInstance().logError( e.getMessage(), e );
		} finally {
			// This runs on every path, including the early returns above, so the context is always
			// committed, or rolled back if the commit fails.
			if (null != context) {
				BridelinContextUtil.releaseContext(context);
				context = null;
			}
		}
		
		ContentSystemSettings.Docstore docstore = ContentSystemSettings.Docstore.Course;
		// Community service-level courses fall back to the Organization docstore default, and
		// every other course uses the Course docstore default.
		if (course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) {
		    docstore = ContentSystemSettings.Docstore.Organization;
		}
		
		return docstore.getDefaultQuotaBytes();
	}

	public long getDirectoryQuota(String courseId) throws KeyNotFoundException,
			PersistenceException {		
		Course course = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
		return getDirectoryQuota(course);
	}

	public long getQuotaForCourseCopy(Course dstCourse, Course srcCourse)
    {
      long dstCourseQuota = getDirectoryQuota(dstCourse);
      long srcCourseQuota = getDirectoryQuota(srcCourse);
      
      // For example, quotas of 100 and 200 give 200, while 100 and -1 give -1.
      if( ( -1 == dstCourseQuota ) || ( -1 == srcCourseQuota ))
        return -1;
      
      return (dstCourseQuota > srcCourseQuota ) ? dstCourseQuota: srcCourseQuota;
    }
}
