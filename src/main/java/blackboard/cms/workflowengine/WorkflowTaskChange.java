/*
 * Holds who last changed a task, when, and the status it was given, typed only as Object.
 */
package blackboard.cms.workflowengine;

import blackboard.persist.Id;

import java.util.Date;

/**
 * Utility class storing timestamp information about the last change to a task.
 * 
 */
public class WorkflowTaskChange
{

	private Id _userId;
	private Date _timestamp;
	private Object _status;

	public Object getStatus()
	{
		return _status;
	}

	/**
	 * Returns a clone, so changing the returned Date leaves the stored time as it was; null stays
	 * null.
	 */
	public Date getTimestamp()
	{
		if (null == _timestamp)
			return null;

		return (Date) _timestamp.clone();
	}

	public Id getUserId()
	{
		return _userId;
	}

	public void setStatus(Object status)
	{
		_status = status;
	}

	/**
	 * Stores a clone, so later changes to the caller's Date do not reach this record.
	 */
	public void setTimestamp(Date timestamp)
	{
		if (null == timestamp)
			_timestamp = null;
		else
			_timestamp = (Date) timestamp.clone();
	}

	public void setUserId(Id userId)
	{
		_userId = userId;
	}
}
