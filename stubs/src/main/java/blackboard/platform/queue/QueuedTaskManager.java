/*
 * Stand-in of the course-management server's queued task manager. Tasks are stored in table
 * queued_tasks and run in this process, one after the other, by one background thread. The operation
 * of a task is the server's own course copy (QueuedCloneOperation) or the class registered under
 * extension point "blackboard.platform.queuedOperation" whose getTypeCode() equals the task's type; a new
 * instance runs each task, in a context of the default virtual installation with the task's initiator as
 * user. Status, start/end dates and the result message are kept on the task object and in the table.
 * When the manager starts, tasks left WAITING by an earlier process are queued again and tasks left
 * RUNNING are given to the operation's recoverDuringStartup.
 */
package blackboard.platform.queue;

import blackboard.admin.persist.course.impl.clone.QueuedCloneOperation;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.email.AddressUtil;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class QueuedTaskManager
{
  public static final String OPERATION_EXTENSION_POINT = "blackboard.platform.queuedOperation";

  /** A stored task as the queue holds it; handed to an operation's recoverDuringStartup. */
  public class InternalQueueTask
  {
    private final QueueTask _task;

    InternalQueueTask(QueueTask task)
    {
      _task = task;
    }

    public QueueTask getQueueTask()
    {
      return _task;
    }

    /** Writes the task's status, dates and results to the table. */
    public void store()
    {
      try
      {
        update(_task);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Cannot store queued task " + _task.getId(), e);
      }
    }

    /** Stores the task and queues it to run again. */
    public void requeue() throws PersistenceException
    {
      update(_task);
      submit(_task);
    }
  }

  private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactory()
  {
    public Thread newThread(Runnable r)
    {
      Thread t = new Thread(r, "queued-task-runner");
      t.setDaemon(true);
      return t;
    }
  });

  QueuedTaskManager()
  {
  }

  /** Stores the task (status WAITING) and queues it; a task needs a type code. */
  public void addTask(QueueTask task) throws ValidationException, PersistenceException
  {
    if (task.getType() == null || task.getType().trim().length() == 0)
    {
      throw new ValidationException("A queued task needs a type code");
    }
    task.setStatus(QueueTask.Status.WAITING);
    task.setCreationDate(Calendar.getInstance());
    insert(task);
    submit(task);
  }

  void recover()
  {
    try
    {
      for (QueueTask task : loadUnfinished())
      {
        InternalQueueTask internal = new InternalQueueTask(task);
        if (task.getStatus() == QueueTask.Status.WAITING)
        {
          submit(task);
        }
        else
        {
          BaseQueuedOperation op = newOperation(task.getType());
          if (op == null)
          {
            task.setStatus(QueueTask.Status.INCOMPLETE);
            internal.store();
          }
          else
          {
            op.init(task);
            op.recoverDuringStartup(internal);
          }
        }
      }
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Cannot recover queued tasks", e);
    }
  }

  private void submit(final QueueTask task)
  {
    _executor.submit(new Runnable()
    {
      public void run()
      {
        try
        {
          runTask(task);
        }
        catch (RuntimeException | Error e)
        {
          LogServiceFactory.getInstance().logError("Queued task " + task.getId() + " could not be run", e);
        }
      }
    });
  }

  private void runTask(QueueTask task)
  {
    BaseQueuedOperation op = newOperation(task.getType());
    if (op == null)
    {
      LogServiceFactory.getInstance().logError("No queued operation for task type " + task.getType()
                                               + " (extension point " + OPERATION_EXTENSION_POINT + ")");
      task.setStatus(QueueTask.Status.INCOMPLETE);
      new InternalQueueTask(task).store();
      return;
    }
    ContextManagerServerImpl cm = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    cm.setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(), Id.UNSET_ID,
                  task.getInitiatorUserId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      task.setStatus(QueueTask.Status.RUNNING);
      task.setStartDate(Calendar.getInstance());
      new InternalQueueTask(task).store();
      op.init(task);
      try
      {
        task.setResults(op.execute());
        QueueTask.Status status = op.getStatus();
        task.setStatus(status == QueueTask.Status.WAITING || status == QueueTask.Status.RUNNING
            ? QueueTask.Status.COMPLETE : status);
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Queued task " + task.getId() + " (" + task.getType() + ") failed", e);
        task.setResults(String.valueOf(e.getMessage()));
        task.setStatus(QueueTask.Status.INCOMPLETE);
      }
      task.setEndDate(Calendar.getInstance());
      new InternalQueueTask(task).store();
      if (op.isEmailEnabled())
      {
        mailInitiator(task, op);
      }
    }
    finally
    {
      cm.releaseContext();
    }
  }

  private void mailInitiator(QueueTask task, BaseQueuedOperation op)
  {
    try
    {
      if (!Id.isValid(task.getInitiatorUserId()))
      {
        return;
      }
      User user = UserDbLoader.Default.getInstance().loadById(task.getInitiatorUserId());
      if (!AddressUtil.isValidAddress(user.getEmailAddress()))
      {
        return;
      }
      String locale = "en_US";
      BbMail mail = BbMailManagerFactory.getInstance().createMessage();
      mail.setTo(user.getEmailAddress());
      mail.setFrom(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.admin.email", user.getEmailAddress()));
      mail.setSubject(op.getDisplayName());
      mail.setBody(op.getStatusSummary(locale) + "\n\n" + op.getStatusDetail(locale));
      mail.send();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logWarning("Cannot mail the result of queued task " + task.getId(), e);
    }
  }

  /** A new operation for the type code, or null when none is registered. */
  BaseQueuedOperation newOperation(String type)
  {
    if (QueuedCloneOperation.TYPE_CODE.equals(type))
    {
      return new QueuedCloneOperation();
    }
    Collection<Object> ops = ExtensionRegistryFactory.getInstance().getExtensions(OPERATION_EXTENSION_POINT);
    for (Object registered : ops)
    {
      if (registered instanceof BaseQueuedOperation && ((BaseQueuedOperation) registered).getTypeCode().equals(type))
      {
        try
        {
          return (BaseQueuedOperation) registered.getClass().newInstance();
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError("Cannot make queued operation " + registered.getClass(), e);
          return null;
        }
      }
    }
    return null;
  }

  private void insert(QueueTask task) throws PersistenceException
  {
    Connection con = ConnectionManager.getDefaultConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = con.prepareStatement("SELECT queued_tasks_seq.NEXTVAL FROM dual");
      rs = stmt.executeQuery();
      rs.next();
      long pk1 = rs.getLong(1);
      DbUtil.close(rs);
      DbUtil.close(stmt);
      stmt = con.prepareStatement("INSERT INTO queued_tasks (pk1, task_type, title, arguments, initiator_user_pk1, "
                                  + "status, dtcreated) VALUES (?, ?, ?, ?, ?, ?, ?)");
      stmt.setLong(1, pk1);
      stmt.setString(2, task.getType());
      stmt.setString(3, task.getTitle());
      stmt.setString(4, task.getArguments());
      setUserPk1(stmt, 5, task.getInitiatorUserId());
      stmt.setString(6, task.getStatus().name());
      stmt.setTimestamp(7, new Timestamp(task.getCreationDate().getTimeInMillis()));
      stmt.executeUpdate();
      task.setId(Id.generateId(QueueTask.DATA_TYPE, pk1));
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot store queued task " + task.getTitle(), e);
    }
    finally
    {
      DbUtil.close(rs);
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  private void update(QueueTask task) throws PersistenceException
  {
    Connection con = ConnectionManager.getDefaultConnection();
    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement("UPDATE queued_tasks SET status = ?, results = ?, dtstarted = ?, dtfinished = ? "
                                  + "WHERE pk1 = ?");
      stmt.setString(1, task.getStatus().name());
      stmt.setString(2, task.getResults());
      stmt.setTimestamp(3, task.getStartDate() == null ? null : new Timestamp(task.getStartDate().getTimeInMillis()));
      stmt.setTimestamp(4, task.getEndDate() == null ? null : new Timestamp(task.getEndDate().getTimeInMillis()));
      stmt.setLong(5, pk1(task.getId()));
      stmt.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot store queued task " + task.getId(), e);
    }
    finally
    {
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  private List<QueueTask> loadUnfinished() throws PersistenceException
  {
    List<QueueTask> tasks = new ArrayList<QueueTask>();
    Connection con = ConnectionManager.getDefaultConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = con.prepareStatement("SELECT pk1, task_type, title, arguments, initiator_user_pk1, status, dtcreated "
                                  + "FROM queued_tasks WHERE status IN ('WAITING', 'RUNNING') ORDER BY pk1");
      rs = stmt.executeQuery();
      while (rs.next())
      {
        QueueTask task = new QueueTask();
        task.setId(Id.generateId(QueueTask.DATA_TYPE, rs.getLong("pk1")));
        task.setType(rs.getString("task_type"));
        task.setTitle(rs.getString("title"));
        task.setArguments(rs.getString("arguments"));
        long userPk1 = rs.getLong("initiator_user_pk1");
        if (!rs.wasNull())
        {
          task.setInitiatorUserId(Id.generateId(User.DATA_TYPE, userPk1));
        }
        task.setStatus(QueueTask.Status.valueOf(rs.getString("status")));
        task.setCreationDate(DbUtil.toCalendar(rs.getTimestamp("dtcreated"), null));
        tasks.add(task);
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot load queued tasks", e);
    }
    finally
    {
      DbUtil.close(rs);
      DbUtil.close(stmt);
      ConnectionManager.releaseDefaultConnection(con);
    }
    return tasks;
  }

  private static void setUserPk1(PreparedStatement stmt, int pos, Id userId) throws SQLException
  {
    if (Id.isValid(userId))
    {
      stmt.setLong(pos, pk1(userId));
    }
    else
    {
      stmt.setNull(pos, Types.NUMERIC);
    }
  }

  private static long pk1(Id id)
  {
    return ((PkId) id).getPk1();
  }
}
