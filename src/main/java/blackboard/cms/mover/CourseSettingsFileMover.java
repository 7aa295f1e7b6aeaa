/*
 * Moves a course's banner image into the content system and points the course at the new copy.
 * moveFiles sets the persister and target course first. moveCourseBanner acts only when the banner
 * path is non-empty and is not already a constructed URL. saveBannerToContentSystem restores the
 * file from the course directory, and its returned URL is stored on the course and persisted. Any
 * failure is logged instead of thrown.
 */
package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.util.StringUtil;

public class CourseSettingsFileMover extends FileMover
{
  private CourseDbPersister _coursePersister;
  private Course _targetCourse;
  
  @Override
  protected void moveFiles() throws Exception
  {
    try
    {
      // These fields must be set before moveCourseBanner, which reads both.
      _coursePersister = CourseDbPersister.Default.getInstance();
      _targetCourse = getCourse();
      
      moveCourseBanner();
    }
    catch (Exception e)
    {
      logError(e, "error.move.course.settings.file.msg");
    }
  }
  
  private void moveCourseBanner() throws Exception
  {
    BbFile courseBanner = _targetCourse.getBannerImageFile();
    
    if (courseBanner != null)
    {
      String courseBannerPath = courseBanner.getPath();
      if (StringUtil.notEmpty(courseBannerPath))
      {
        // Paths that are already constructed URLs are skipped, so only banners still held as plain
        // paths are moved.
        if (notBridelinId(courseBannerPath))
        {
          String bridelinIdUrl = saveBannerToContentSystem(courseBanner);
          updateCourseReferenceToBanner(bridelinIdUrl);
        }
      }
    } 
  }

  private boolean notBridelinId(String courseBannerPath)
  {
    return !ResourceUtil.isConstructedURL(courseBannerPath);
  }

  private void updateCourseReferenceToBanner(String bridelinIdUrl) throws ValidationException, PersistenceException 
  {
    _targetCourse.setBannerImageFile(new BbFile(bridelinIdUrl));
    _coursePersister.persist(_targetCourse);
  }

  private String saveBannerToContentSystem(BbFile courseBanner) throws Exception 
  {
    // The content id is null because the banner belongs to the course, not to a content item.
    CSResultSet resultSet = new CSResultSet(_course.getId(), null, _course.getTitle(), "cx.import.copy.link.component.name.banner.image");
    
    try 
    {
      String bridelinIdUrl = getCSFileRestorer().restoreFileonCS(courseBanner.getPath(),
                                                                    getCourseDir().getAbsolutePath(),
                                                                    _csDir, "",
                                                                    _idMap, _course,
                                                                    null, _course.getTitle(), resultSet);
      
      // An empty result means nothing was restored. Throwing here keeps an empty banner reference
      // from being persisted and sends the failure to moveFiles' logError.
      if (StringUtil.isEmpty(bridelinIdUrl))
      {
        throw new Exception("Could not move " + courseBanner.getPath() + " to Content System.  File may not exist.");
      }
        
      return bridelinIdUrl;
    } 
    finally
    {
      // Running this in finally means a failed restore still records its link status.
      addCsLinkStatus(resultSet);
    }
  }
}
