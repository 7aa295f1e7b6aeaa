/*
 * In-memory view of a stage that adds its tasks, file tasks, files, the failure stage's name and
 * the latest task deadline. All of these are filled in through setters after construction.
 */
package blackboard.cms.workflowengine;

import java.util.Calendar;
import java.util.List;

public class WorkflowStageFull extends WorkflowStage {
	private List<WorkflowTaskFull> _tasks;
	private List<WorkflowFileTask> _fileTasks;
	private List<WorkflowFile> _files;
	private String _failureStageName;
	/**
	 * Null until setLastTaskDeadline is called; nothing here derives it from the tasks.
	 */
	private Calendar _lastTaskDeadline = null;

	/**
	 * super() first applies the stage defaults, which are then overwritten by every field of the
	 * given stage, record id included. The four added values stay null until their setters run.
	 */
	public WorkflowStageFull(WorkflowStage stage) {
		super();
		setActive(stage.isActive());
		setCompletionDate(stage.getCompletionDate());
		setDescription(stage.getDescription());
		setFailureStageNumber(stage.getFailureStageNumber());
		setStageNumber(stage.getStageNumber());
		setStartDate(stage.getStartDate());
		setTitle(stage.getTitle());
		setId(stage.getId());
		setWorkFlowId(stage.getWorkFlowId());
		setStatus(stage.getStatus());
	}

	public void setLastTaskDeadline(Calendar date) {
		_lastTaskDeadline = date;
	}

	public void setTasks(List<WorkflowTaskFull> tasks) {
		_tasks = tasks;
	}

	public void setFileTasks(List<WorkflowFileTask> fileTasks) {
		_fileTasks = fileTasks;
	}

	public void setFiles(List<WorkflowFile> files) {
		_files = files;
	}

	public void setFailureStageName(String n) {
		_failureStageName = n;
	}

	/**
	 * @return the tasks
	 */
	public List<WorkflowTaskFull> getTasks() {
		return _tasks;
	}

	/**
	 * @return the file tasks
	 */
	public List<WorkflowFileTask> getFileTasks() {
		return _fileTasks;
	}

	/**
	 * @return the _lastTaskDeadline
	 */
	public Calendar getLastTaskDeadline() {
		return _lastTaskDeadline;
	}

	/**
	 * @return the files
	 */
	public List<WorkflowFile> getFiles() {
		return _files;
	}

	/**
	 * @return the failureStageName
	 */
	public String getFailureStageName() {
		return _failureStageName;
	}
}
