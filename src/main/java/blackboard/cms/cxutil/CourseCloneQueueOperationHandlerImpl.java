/*
 * Queues an exact-copy course clone as a task. The CloneConfig is built from the current request
 * context (virtual host name, user id), the default membership data source and, when one is found,
 * a Content System directory for the target course that has already been verified.
 * QueuedCloneOperation then turns the config and both courses into a task, which is added to the
 * queued task manager.
 */
package blackboard.cms.cxutil;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.data.datasource.DataSource;
import blackboard.admin.persist.course.CloneConfig;
import blackboard.admin.persist.course.impl.clone.QueuedCloneOperation;
import blackboard.admin.persist.datasource.DataSourceLoader;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCloneQueueOperationHandler;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.dataintegration.mapping.CourseCloneConfig;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.StringUtil;

public class CourseCloneQueueOperationHandlerImpl implements CourseCloneQueueOperationHandler
{
  @Override
  public void queueExactCopyCloneTask(Course srcSite, Course tgtSite, boolean forDecrossList)
    throws ValidationException, PersistenceException, FileSystemException
  {
    LogServiceFactory.getInstance().log("CourseCloneQueueOperationHandlerImpl.queueExactCopyCloneTask()",
                                        LogService.Verbosity.DEBUG);
    Context ctx = ContextManagerFactory.getInstance().getContext();

    // Create the CloneConfig object.
    CloneConfig cfg = new CloneConfig();
    cfg.setHostName(ctx.getVirtualHost().getHostname());
    cfg.includeArea(CloneConfig.Area.ALL);
    cfg.includeArea(CloneConfig.Area.MEMBERSHIP_EXACT);
    cfg.setCopyType(CloneConfig.CopyType.COPY_EXACT_COURSE);
    cfg.setCloneOptions(CourseCloneConfig.CloneOptions.LINKS_AND_REGISTERED);
    cfg.setCloneForDecrossList(forDecrossList);

    DataSource dataSource = DataSourceLoader.Default.getInstance().loadDefault();
    // The default data source can be null, and then no membership data source id is set on the
    // config.
    if (dataSource != null)
    {
      cfg.setMembershipDataSourceId(dataSource.getId());
    }

    // by default, we are verifying file names upon restore.
    cfg.setReconcileFlag(Boolean.TRUE);

    // check if the CS destination directory exists, and cache it if it does
    String csDir = CSFileRestorer.verifyRootDir("", CSFileCopyHandler.Operation.CopyExact, tgtSite);
    // The directory is stored and marked verified only when verifyRootDir returns a non-empty
    // path. Otherwise this step sets no Content System directory on the config.
    if (StringUtil.notEmpty(csDir))
    {
      cfg.setCsDir(csDir);
      cfg.setCsDirVerified(true);
    }

    // The task records the current context's user id as the user who requested the clone.
    QueueTask task = QueuedCloneOperation.createTask(srcSite, tgtSite, cfg, ctx.getUserId(), false);
    // Queue the task
    QueuedTaskManagerFactory.getInstance().addTask(task);
  }
}
