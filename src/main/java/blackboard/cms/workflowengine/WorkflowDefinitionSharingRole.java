/*
 * Persisted link recording that one workflow definition is shared with one institution role. The
 * two id columns are mapped by annotations onto the wkflow_sharing_role table.
 */
package blackboard.cms.workflowengine;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * 
 * We use this class to store whether or not a workflow definition is shared
 * with an institutional role.
 * 
 */
@Table("wkflow_sharing_role")
public class WorkflowDefinitionSharingRole extends AbstractIdentifiable {
	/**
	 * Data type keyed to this class, which the persistence layer uses to identify records of this
	 * kind.
	 */
	public static final DataType DATA_TYPE = new DataType(
			WorkflowDefinitionSharingRole.class);

	@Column(value = "wkflow_pk1", def = "workflowId")
	@RefersTo(WorkflowDefinition.class)
	protected Id _workflowDefinitionId;

	@Column(value = "institution_roles_pk1", def = "institutionRoleId")
	@RefersTo(PortalRole.class)
	protected Id _institutionRoleId;

	public WorkflowDefinitionSharingRole() {
	}

	/**
	 * Sets both references at once; the record's own id is not set here.
	 */
	public WorkflowDefinitionSharingRole(Id workflowDefinitionId,
            Id institutionalRoleId) {
        _workflowDefinitionId = workflowDefinitionId;
        _institutionRoleId = institutionalRoleId;

	}

	public Id getInstitutionRoleId() {
		return _institutionRoleId;
	}

	public Id getWorkflowId() {
		return _workflowDefinitionId;
	}

	public void setInstitutionRoleId(Id roleId) {
		_institutionRoleId = roleId;
	}

	public void setWorkflowId(Id id) {
		_workflowDefinitionId = id;
	}
}
