/*
 * Stand-in of the course-management server's queued course copy: copies the memberships and, through the
 * CSFileCopyHandler of extension point blackboard.admin.csFileCopyHandler, the content-system files.
 */
package blackboard.admin.persist.course.impl.clone;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.persist.course.CloneConfig;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import java.util.HashMap;
import java.util.Map;

public class QueuedCloneOperation extends BaseQueuedOperation
{
  public static final String TYPE_CODE = "CourseCloneOperation";
  public static final String CS_FILE_COPY_HANDLER_POINT = "blackboard.admin.csFileCopyHandler";

  /** What a clone task holds (serialized into its arguments). */
  private static final class Arguments implements java.io.Serializable
  {
    private static final long serialVersionUID = 1L;

    private Id _sourceId;
    private Id _targetId;
    private CloneConfig _config;
  }

  public static QueueTask createTask(Course source, Course target, CloneConfig config, Id userId, boolean notify)
    throws PersistenceException
  {
    Arguments args = new Arguments();
    args._sourceId = source.getId();
    args._targetId = target.getId();
    args._config = config;
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    task.setTitle("Copy " + source.getCourseId() + " to " + target.getCourseId());
    task.setInitiatorUserId(userId);
    task.setArguments(ObjectSerializer.serializeObject(args));
    return task;
  }

  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  public String getDisplayName()
  {
    return "Course copy";
  }

  public String execute()
  {
    try
    {
      Arguments args = (Arguments) ObjectSerializer.deSerializeObject(_task.getArguments());
      Course source = CourseDbLoader.Default.getInstance().loadById(args._sourceId);
      Course target = CourseDbLoader.Default.getInstance().loadById(args._targetId);
      int members = 0;
      if (args._config.isAreaIncluded(CloneConfig.Area.MEMBERSHIP_EXACT))
      {
        members = copyMemberships(source, target);
      }
      CSFileCopyHandler handler = ExtensionRegistryFactory.getInstance().getExtension(CS_FILE_COPY_HANDLER_POINT);
      if (handler != null)
      {
        DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
        Map<String, String> idMap = new HashMap<String, String>();
        String csDir = args._config.getCsDir();
        String targetDir = handler.getCSDir(csDir == null ? "" : csDir, target, CSFileCopyHandler.Operation.CopyExact,
                                            idMap, csDir == null);
        handler.copyCourseFiles(docMgr.getHomeDirectory(source), targetDir, idMap, target, source, args._config);
      }
      setStatus(args._config.getHadWarnings() ? QueueTask.Status.COMPLETE_ERRORS : QueueTask.Status.COMPLETE);
      return "Copied " + source.getCourseId() + " to " + target.getCourseId() + " (" + members + " memberships"
             + (handler == null ? ", no content-system copy handler" : ", content-system files") + ")";
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Course copy failed", e);
      setStatus(QueueTask.Status.COMPLETE_ERRORS);
      return "Course copy failed: " + e.getMessage();
    }
  }

  /** Adds to the target the memberships of the source that it lacks; returns their number. */
  private static int copyMemberships(Course source, Course target) throws Exception
  {
    CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
    MembershipWriter writer = new MembershipWriter();
    int count = 0;
    for (CourseMembership cm : loader.loadByCourseId(source.getId()))
    {
      try
      {
        loader.loadByCourseAndUserId(target.getId(), cm.getUserId());
      }
      catch (KeyNotFoundException e)
      {
        CourseMembership copy = new CourseMembership();
        copy.setCourseId(target.getId());
        copy.setUserId(cm.getUserId());
        copy.setRole(cm.getRole());
        copy.setIsAvailable(cm.getIsAvailable());
        writer.store(copy);
        count++;
      }
    }
    return count;
  }

  private static final class MembershipWriter extends NewBaseDbPersister<CourseMembership>
  {
    MembershipWriter()
    {
      super(false);
    }

    void store(CourseMembership cm) throws Exception
    {
      doPersist(CourseMembershipDbMap.MAP, cm, null);
    }
  }
}
