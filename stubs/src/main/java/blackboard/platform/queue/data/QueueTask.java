/*
 * Stand-in of the course-management server's queued task: what to run (type code and arguments), who
 * asked for it, its status and the result message of its run.
 */
package blackboard.platform.queue.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class QueueTask
{
  public static final DataType DATA_TYPE = new DataType(QueueTask.class);

  public enum Status
  {
    WAITING, RUNNING, COMPLETE, COMPLETE_ERRORS, INCOMPLETE
  }

  private Id _id = Id.UNSET_ID;
  private String _type;
  private String _title;
  private String _arguments;
  private Id _initiatorUserId = Id.UNSET_ID;
  private volatile Status _status = Status.WAITING;
  private String _results;
  private Calendar _creationDate;
  private Calendar _startDate;
  private Calendar _endDate;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public String getArguments()
  {
    return _arguments;
  }

  public void setArguments(String arguments)
  {
    _arguments = arguments;
  }

  public Id getInitiatorUserId()
  {
    return _initiatorUserId;
  }

  public void setInitiatorUserId(Id initiatorUserId)
  {
    _initiatorUserId = initiatorUserId == null ? Id.UNSET_ID : initiatorUserId;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setStatus(Status status)
  {
    _status = status;
  }

  public String getResults()
  {
    return _results;
  }

  public void setResults(String results)
  {
    _results = results;
  }

  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  public void setCreationDate(Calendar creationDate)
  {
    _creationDate = creationDate;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public void setStartDate(Calendar startDate)
  {
    _startDate = startDate;
  }

  public Calendar getEndDate()
  {
    return _endDate;
  }

  public void setEndDate(Calendar endDate)
  {
    _endDate = endDate;
  }
}
