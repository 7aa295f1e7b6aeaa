/*
 * Workflow task enriched with its assignments, comments, files, courses and course roles, each
 * kept in a field of its own. The assignment and file accessors are overridden to use these fields
 * instead of the inherited ones.
 */
package blackboard.cms.workflowengine;

import blackboard.cms.workflowengine.service.impl.WorkflowTaskCourse;
import blackboard.cms.workflowengine.service.impl.WorkflowTaskCourseRole;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTaskFull extends WorkflowTask {
	/**
	 * Stands in for the inherited assignment list; the list object itself is never replaced.
	 */
	private final ArrayList<WorkflowAssignment> _myAssignments = new ArrayList<WorkflowAssignment>();
	private List<WorkflowComment> _comments;
	private List<WorkflowFile> _workflowFiles;
	/**
	 * Both lists start empty, so addCourse and addCourseRole work without a prior setter; a setter
	 * replaces the whole list.
	 */
	private List<WorkflowTaskCourse> _courses = new ArrayList<WorkflowTaskCourse>();
	private List<WorkflowTaskCourseRole> _courseRoles = new ArrayList<WorkflowTaskCourseRole>();

	public WorkflowTaskFull() {
		super();
	}

	/**
	 * Copies the task's fields into the same stage and also takes over its record id, which the
	 * parent copy constructor leaves unset. Comments and files stay null.
	 */
	public WorkflowTaskFull(WorkflowTask task) {
		super(task, task.getWorkFlowStageId());
		setId(task.getId());
	}

	@Override
	public List<WorkflowAssignment> getAssignments() {
		return _myAssignments;
	}

	@Override
	public void addAssignment(WorkflowAssignment assignment) {
		_myAssignments.add(assignment);
	}

	public List<WorkflowComment> getComments() {
		return _comments;
	}

	public void setComments(List<WorkflowComment> comments) {
		_comments = comments;
	}

	@Override
	public void setFiles(List<WorkflowFile> files) {
		_workflowFiles = files;
	}

	@Override
	public List<WorkflowFile> getFiles() {
		return _workflowFiles;
	}

	public List<WorkflowTaskCourseRole> getCourseRoles() {
		return _courseRoles;
	}

	public List<WorkflowTaskCourse> getCourses() {
		return _courses;
	}

	public void setCourseRoles(List<WorkflowTaskCourseRole> courseRoles) {
		_courseRoles = courseRoles;
	}

	public void addCourseRole(WorkflowTaskCourseRole courseRole) {
		_courseRoles.add(courseRole);
	}

	public void setCourses(List<WorkflowTaskCourse> courses) {
		_courses = courses;
	}

	public void addCourse(WorkflowTaskCourse course) {
		_courses.add(course);
	}
}
