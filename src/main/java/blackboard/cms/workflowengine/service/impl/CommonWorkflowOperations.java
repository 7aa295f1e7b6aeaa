/*
 * Static helpers for workflow stages. They build a user's short display name from a result-set row
 * using the current locale, and renumber stages when one is moved down or up, saving each changed
 * stage through one shared DAO. They also turn task course roles into membership roles and find a
 * task's workflow through its stage.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.service.WorkflowStageManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

public class CommonWorkflowOperations
{
	public static final String PERMISSION_TEMPLATE = "workflow_share_permission";

	/**
	 * One DAO instance is shared by every call of both move methods.
	 */
	private static final WorkflowStageDAO stageDAO = new WorkflowStageDAO();

	/**
	 * Missing columns become empty strings, so the name formatter never receives null parts.
	 */
	private static String blankIfNull(ResultSet rst, String columnName) throws SQLException
	{
		return DbUtil.getString(rst, columnName, "");
	}

	public static String displayNameFromResultSet(ResultSet rst) throws SQLException
	{
		String firstName = blankIfNull(rst, "first_name");
		String title = blankIfNull(rst, "title");
		String suffix = blankIfNull(rst, "suffix");
		String lastName = blankIfNull(rst, "last_name");
		String middleName = blankIfNull(rst, "middle_name");
		String otherName = blankIfNull(rst, "other_name");
		return LocaleManagerFactory.getInstance().getLocale().formatName(firstName, middleName, lastName, title,
				otherName, suffix, BbLocale.Name.SHORT);

	}

	/**
	 * Moves a stage to a larger position. Stages 1 to 4, move 2 to 4: stage 2 becomes 4, then 3
	 * and 4 become 2 and 3. Only stages after the match in list order are visited, so the list
	 * must be sorted by stage number.
	 */
	public static void moveStageTopDown(int targetPosition, int stageNumber, List<WorkflowStage> wrkflwStageList)
	{
		WorkflowStage wrkflwStage;
		ListIterator<WorkflowStage> itr = wrkflwStageList.listIterator();
		while (itr.hasNext())
		{
			wrkflwStage = itr.next();
			if (wrkflwStage.getStageNumber() == stageNumber)
			{
				wrkflwStage.setStageNumber(targetPosition);
				stageDAO.persist(wrkflwStage);
				while (itr.hasNext())
				{
					WorkflowStage laterStage = itr.next();
					// Stages past the target keep their numbers.
					if (laterStage.getStageNumber() <= targetPosition)
					{
						laterStage.setStageNumber(laterStage.getStageNumber() - 1);
						stageDAO.persist(laterStage);
					}
				}
			}
		}
	}

	/**
	 * Moves a stage to a smaller position. Stages 1 to 4, move 4 to 2: stage 2 becomes 3, stage 3
	 * becomes 4, and the moved stage becomes 2.
	 */
	public static void moveStageBottomUp(int targetPosition, int stageNumber, List<WorkflowStage> wrkflwStageList)
	{
		WorkflowStage wrkflwStage;
		ListIterator<WorkflowStage> itr = wrkflwStageList.listIterator();
		while (itr.hasNext())
		{
			wrkflwStage = itr.next();
			if (wrkflwStage.getStageNumber() == targetPosition)
			{
				wrkflwStage.setStageNumber(wrkflwStage.getStageNumber() + 1);
				stageDAO.persist(wrkflwStage);
				while (itr.hasNext())
				{
					WorkflowStage laterStage = itr.next();
					// Each list element is visited once, so a stage just shifted onto stageNumber
					// is not matched again.
					if (laterStage.getStageNumber() != stageNumber && laterStage.getStageNumber() < stageNumber)
					{
						laterStage.setStageNumber(laterStage.getStageNumber() + 1);
						stageDAO.persist(laterStage);
					}
					else
					{
						if (laterStage.getStageNumber() == stageNumber)
						{
							laterStage.setStageNumber(targetPosition);
							stageDAO.persist(laterStage);
						}
					}

				}
			}
		}
	}

	/**
	 * Duplicate roles collapse into one set entry.
	 */
	public static HashSet<CourseMembership.Role> getRoles(List<WorkflowTaskCourseRole> taskRoles)
	{
		HashSet<CourseMembership.Role> set = new HashSet<CourseMembership.Role>();
		for (WorkflowTaskCourseRole role : taskRoles)
		{
			set.add(CourseMembership.Role.mapToUserCourseRole(role.getCourseRole()));
		}
		return set;
	}

	public static Id getParentWorkflow(WorkflowTask task)
	{
		// Two lookups: the task's stage id loads the stage, and the stage holds the workflow id.
		return WorkflowStageManagerFactory.getInstance().get(task.getWorkFlowStageId()).getWorkFlowId();
	}
}
