package blackboard.cms.platform.contentsystem.data;

import blackboard.data.ReceiptOptions;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.impl.services.task.AsyncTask;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.processing.ProcessingRequestResponseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the asynchronous task to remove course content from the CMS.
 *
 */
public class RemoveCourseContentTask extends AsyncTask
{
  protected static final String BUNDLE_NAME = "cs_admin";

  public RemoveCourseContentTask() {}
  
  public RemoveCourseContentTask(ProcessingRequestResponseWrapper wrapper)
  {
    this();
    setWrapper(wrapper);
  }
  
  @Override
  public ProcessingRequestResponseWrapper call() throws Exception
  {
    setContext();
    ProcessingRequestResponseWrapper wrapper = getWrapper();
    return wrapper;
  }

  /**
   * Removes the content of the selected courses from the CMS.
   * @param strIds containing Pk strings
   * @return the receipt with the success or error message
   */
  public ReceiptOptions executeRemove(final String[] strIds) throws Exception
  {
    ReceiptOptions ro = new ReceiptOptions();

    try
    {
      if (strIds != null)
      {
        // Convert from coursePk to course batch uid.
        List<String> courseBatchUids = coursePkToBatchUids(strIds);
        if (!courseBatchUids.isEmpty())
        {
          DocumentManagerEx docMgrEx = ContentSystemServiceExFactory
              .getInstance().getDocumentManagerEx();
          docMgrEx.removeCourseContent(courseBatchUids.toArray(new String[courseBatchUids.size()]));
        }
      }
      
      // If no exceptions were thrown, then report a general success.
      ro.addSuccessMessage(LocalizationUtil.getBundleString(
          BUNDLE_NAME,"persistence.remove.success"));
    }
    catch (Exception exc)
    {
      //If the removal failed, record the failure and report error in log.
      ro.addErrorMessage(LocalizationUtil.getBundleString(
          BUNDLE_NAME, "persistence.remove.failure"), exc);
      LogServiceFactory.getInstance().logError("CS remove failure", exc);
    }
    return ro;
  }

  /**
   * Converts the course pks to batch uids.
   * @param coursePks the course pk strings
   * @return the batch uids of the courses that could be loaded
   */
  private List<String> coursePkToBatchUids(String[] coursePks)
  {
    List<String> results = new ArrayList<String>();
    if (coursePks != null && coursePks.length > 0)
    {
      for (String coursePk : coursePks)
      {
        try
        {
          Course course = CourseDbLoader.Default.getInstance().loadById(
          Id.generateId(Course.DATA_TYPE, coursePk));
          results.add(course.getBatchUid());
        }
        catch (KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logError("No course with pk of " +
              coursePk + " exists.  Course Files folder will not be deleted.");
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance().logError("Failed to load course" +
              " with pk of " +
              coursePk + "Course Files folder will not be deleted.");
        }
      }
    }
    return results;
  }
}
