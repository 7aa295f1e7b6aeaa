package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.cms.util.PermissionUtil;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowDefinitionFilter;
import blackboard.cms.workflowengine.WorkflowDefinitionSharingRole;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManager;
import blackboard.cms.workflowengine.service.WorkflowManager;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowStageManager;
import blackboard.cms.workflowengine.service.WorkflowStageManagerFactory;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.UuidFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains methods for working with WorkflowDefinitions
 */

public class WorkflowDefinitionManagerImpl implements WorkflowDefinitionManager {

    private static final WorkflowDefinitionDAO definitionDAO = new WorkflowDefinitionDAO();
    private static final WorkflowDAO workflowDAO = new WorkflowDAO();
    private static final WorkflowStageDAO stageDAO = new WorkflowStageDAO();
    private static final WorkflowTaskDAO taskDAO = new WorkflowTaskDAO();
    private static final WorkflowTaskCourseDAO taskCourseDAO = new WorkflowTaskCourseDAO();
    private static final WorkflowTaskCourseRoleDAO taskCourseRoleDAO = new WorkflowTaskCourseRoleDAO();
    private static final WorkflowFileTaskDAO fileTaskDAO = new WorkflowFileTaskDAO();
    private static final WorkflowAssignmentDAO assignmentDAO = new WorkflowAssignmentDAO();
    private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();
    private static final WorkflowSharingRoleDAO shareDAO = new WorkflowSharingRoleDAO();

    @Override
    public WorkflowDefinition find(Id workflowDefinitionId) throws WorkflowException {
        WorkflowDefinition def = definitionDAO.loadById(workflowDefinitionId);
        if (def != null) {
            def.setFiles(fileDAO.loadByWorkflowId(workflowDefinitionId));
        }
        return def;
    }

    @Override
    public List<WorkflowDefinition> findAll() throws WorkflowException {
        return definitionDAO.loadAll();
    }

    @Override
    public List<WorkflowDefinition> findAllAccessible(Id userId) throws WorkflowException {
        return definitionDAO.loadAllAccessible(userId);
    }

    /**
     * Deterimes if a user is allowed to use the WorkflowDefinition or not based on the definition's sharing properties.
     * @param workflowDefinitionId the id of the definition to check access of.
     * @return boolean <code>true</code> if the user can use the WorkflowDefinition, <code>false</code> otherwise
     * (also when the definition does not exist).
     */
    @Override
    public boolean isAccessible(Id workflowDefinitionId, Id userId) {
        WorkflowDefinition definition = find(workflowDefinitionId);
        if (definition == null) {
            return false;
        }

        boolean isAccessible = false;
        switch (definition.getSharingKind()) {
            case SHARE_WITH_ALL:
                isAccessible = true;
                break;
            case NO_SHARING:
                isAccessible = userId.equals(definition.getOwnerId());
                break;
            case SHARE_WITH_ROLES:
                if (userId.equals(definition.getOwnerId())) {
                    isAccessible = true;
                    break;
                }
                try {
                    HashSet<PortalRole> sharedRoles 
                            = new HashSet<PortalRole>(shareDAO.loadSharedRoles(definition.getId()));
                    List<PortalRole> userRoles = PortalRoleDbLoader.Default.getInstance()
                            .loadAllByUserId(userId);
                    for (PortalRole role1 : sharedRoles) {
                        for (PortalRole role2 : userRoles) {
                            if (role1.getId().equals(role2.getId())) {
                                isAccessible = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogServiceFactory.getInstance()
                            .logError("Error in determining institutional role access to worklfow definitions", e);
                }
                break;
            default:
                isAccessible = false;
        }
        return isAccessible;
    }

    @Override
    public void save(WorkflowDefinition workflowDefinition) throws WorkflowException {
        Context context = null;
        try {
            definitionDAO.persist(workflowDefinition);
            for (WorkflowFile file : fileDAO.loadByWorkflowId(workflowDefinition.getId())) {
                fileDAO.deleteById(file.getId());
            }
            List<WorkflowFile> files = workflowDefinition.getFiles();
            if (files != null) {
                context = BridelinContextUtil.getContext();
                for (WorkflowFile file : files) {
                    FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(file.getFileEntryId(), context);
                    file.setFileEntryPath(FileSystemUtil.getBaseName(fse.getName()));
                    file.setWorkflowId(workflowDefinition.getId());
                    fileDAO.persist(file);
                }
            }
        } catch (Exception ex) {
            throw new WorkflowException("Could not save definition", ex);
        } finally {
            BridelinContextUtil.releaseContext(context);
        }
    }

    @Override
    public void remove(Id definitionId) throws PersistenceRuntimeException {
        List<WorkflowStage> stages = getStages(definitionId);
        for (WorkflowStage stage : stages) {
            fileDAO.deleteByStageId(stage.getId());
        }
        fileDAO.deleteByWorkflowId(definitionId);
        definitionDAO.deleteById(definitionId);
    }

    @Override
    public WorkflowDefinition copy(Id definitionId, Id copyOwnerUserId) throws KeyNotFoundException, PersistenceRuntimeException {
        WorkflowDefinition oldDef = definitionDAO.loadById(definitionId);
        WorkflowDefinition def = new WorkflowDefinition(oldDef);
        def.setTitle(getCopyName(oldDef));
        def.setOwnerId(copyOwnerUserId);
        def.setSharingKind(WorkflowDefinition.SharingKind.NO_SHARING);
        save(def);
        // copy the definition-level files onto the new def
        for (WorkflowFile file : fileDAO.loadByWorkflowId(oldDef.getId())) {
            WorkflowFile fileCopy = new WorkflowFile(file, null);
            fileCopy.setWorkflowId(def.getId());
            fileDAO.persist(fileCopy);
        }
        // loop over stages of the original def and copy them onto the new def
        List<WorkflowStage> stages = stageDAO.loadByWorkflow(oldDef.getId());
        for (WorkflowStage stage : stages) {
            WorkflowStage stageCopy = new WorkflowStage(stage, def.getId());
            stageDAO.persist(stageCopy);

            // files
            List<WorkflowFile> files = fileDAO.loadByStageId(stage.getId());
            for (WorkflowFile file : files) {
                WorkflowFile fileCopy = new WorkflowFile(file, null);
                fileCopy.setStageId(stageCopy.getId());
                fileDAO.persist(fileCopy);
            }

            List<WorkflowTask> tasks = taskDAO.loadByStage(stage.getId());
            for (WorkflowTask task : tasks) {
                WorkflowStageManagerFactory.getInstance().copyTask(stageCopy.getId(), task.getId());
            }
        }
        return def;
    }

    /**
     * Gets all the WorkflowStages for a particular WorkflowDefinition
     * @param definitionId the id of the WorkflowDefinition to load the stages for
     * @return List<WorkflowStage> the List of WorkflowStages for the given definition
     * in order ( in order by stage number) and an empty list of stages if the definition
     * has not been saved yet.
     */
    @Override
    public List<WorkflowStage> getStages(Id definitionId) throws WorkflowException {
        return WorkflowManagerFactory.getInstance().getStages(definitionId);
    }

    /**
     * Gets the stage of a WorkflowDefinition with the given stage number.
     * @param definitionId the id of the definition to load the stage for
     * @param stageNumber the number of the stage to load
     * @return a WorkflowStage with the given number or null if there is none.
     */
    @Override
    public WorkflowStage getByStageNumber(Id definitionId, int stageNumber) {
        return stageDAO.loadByStageNumber(definitionId, stageNumber);
    }

    /**
     * Gets all the WorkflowStageFulls for a particular WorkflowDefinition
     * @param definitionId the id of the WorkflowDefinition to load the stages for
     * @return List<WorkflowStageFull> the List of WorkflowStageFulls for the given definition
     * in order ( in order by stage number) and an empty list of stages if the definition
     * has not been saved yet.
     */
    @Override
    public List<WorkflowStageFull> getStagesFull(Id definitionId) throws WorkflowException {
        return WorkflowManagerFactory.getInstance().getStagesFull(definitionId);
    }

    /**
     * Gets all <tt>WorkflowFiles</tt> associated with a <tt>WorkflowDefinition</tt>
     *
     * @param definitionId Id of the WorkflowDefinition to use to retrieve the
     *                     WorkflowFiles
     * @return List, or null if there is a problem loading the files
     */
    @Override
    public List<WorkflowFile> getFilesByDefinitionId(Id definitionId) throws WorkflowException {
        try {
            return fileDAO.loadByWorkflowId(definitionId);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Instantiates a new workflow instance from a workflow definition
     * @param def the workflow definition 
     * @param creatorId the user creating the workflow instance
     * @param comment a comment to describe the workflow
     * @param notificationKind enum dictating which notifications the creator wants to receive
     * @param taskCustomizations A HashMap  that contains the customizations the user wants to make to the workflow
     *                           The HashMap's key is the id of a WorkflowFileTask associated with a WorkflowFile so
     *                           they WorkflowFileTask can be associated with the WorkflowFile. The value
     *                           in the HashMap is a TaskCustomization object that contains the customizations
     *                           the user wants to make to the task based on the definition.
     * @param startNow set <code>true</code> to immediately start the workflow instance.  The first stage tasks will
     *                 be "ready."  Set <code>false</code> to wait for a stage notice update.  In this state the workflow
     *                 instance has not started and the first stage tasks will have the "not ready yet" status.
     * @return a Workflow instance that was created from the definition and optionally started
     */
    @Override
    public Workflow instantiateWorkflow(WorkflowDefinition def,
                                        Id creatorId,
                                        String comment,
                                        Workflow.NotificationKind notificationKind,
                                        HashMap<Id, TaskCustomizations> taskCustomizations,
                                        boolean startNow,
                                        Calendar startDate)
                                        throws WorkflowException {
        Id definitionId = def.getId();
        Workflow workflow = new Workflow();
        workflow.setAllowSubscription(def.allowSubscription());
        workflow.setDescription(def.getDescription());
        workflow.setEmailUpdates(def.isEmailUpdates());
        workflow.setFailureTaskLabel(def.getFailureTaskLabel());
        workflow.setInProgressTaskLabel(def.getInProgressTaskLabel());
        workflow.setStageEndEmail(def.getStageEndEmail());
        workflow.setSuccessTaskLabel(def.getSuccessTaskLabel());
        workflow.setTaskReadyEmail(def.getTaskReadyEmail());
        workflow.setTitle(def.getTitle());
        workflow.setWorkFlowEndEmail(def.getWorkflowEndEmail());
        workflow.setWorkflowStopEmail(def.getWorkflowStopEmail());
        workflow.setOwnerId(creatorId);
        workflow.setComments(comment);
        if (startDate != null) {
            workflow.setStartDate(startDate);
        }
        workflow.setCurrentStage(0);
        workflow.setStatus(Workflow.Status.INACTIVE);
        workflow.setDefinition(false);
        workflow.setEndDate(null);
        WorkflowManager workflowMgr = WorkflowManagerFactory.getInstance();
        WorkflowStageManager stageMgr = WorkflowStageManagerFactory.getInstance();
        workflowMgr.save(workflow);

        List<WorkflowStage> stages = getStages(def.getId());
        for (WorkflowStage stage : stages) {
            Id originalStageId = stage.getId();
            stage.setId(Id.UNSET_ID);
            workflowMgr.saveStage(workflow.getId(), stage);
            List<WorkflowFileTask> fileTasks = fileTaskDAO.loadByStage(originalStageId);
            for (WorkflowFileTask fileTask : fileTasks) {
                TaskCustomizations customizations = null;
                if (taskCustomizations != null) {
                    customizations = taskCustomizations.get(fileTask.getId());
                }
                fileTask.setId(Id.UNSET_ID);
                stageMgr.saveFileTask(stage.getId(), fileTask);
                copyTaskChildren(fileTask.getId(), fileTask, originalStageId, definitionId, null, customizations);
            }
            List<WorkflowTaskFull> tasks = taskDAO.loadByStageFull(originalStageId);
            for (WorkflowTask task : tasks) {
                Id originalTaskId = task.getId();
                TaskCustomizations customizations = null;
                if (taskCustomizations != null) {
                    customizations = taskCustomizations.get(task.getId());
                }
                task.setId(Id.UNSET_ID);
                if (taskCustomizations != null && customizations != null) {
                    task.setDueDate(customizations.dueDate);
                }
                stageMgr.saveTask(stage.getId(), task);
                HashSet<Id> courseUsers = expandCourseSelections(originalTaskId);
                copyTaskChildren(task.getId(), task, originalStageId, definitionId, courseUsers, customizations);
            }
        }

        // set participants' and creator's subscriptions
        List<Id> userIds = workflowDAO.loadAllParticipants(workflow.getId());
        List<Id> workflowIds = Arrays.asList(workflow.getId());

        for (Id userId : userIds) {
            if (!userId.equals(creatorId)) {
                workflowMgr.setSubscriptions(Workflow.NotificationKind.ACTIVITY, userId, workflowIds);
            }
        }
        workflowMgr.setSubscriptions(notificationKind, creatorId, workflowIds);

        if (startNow) {
            WorkflowManagerFactory.getInstance().start(workflow.getId());
        }
        return workflow;
    }

    /**
     * For a workflow definition, set who has access to that definition and a list of PortalRole's that have access
     * to the definition
     * @param workflowDefinitionId the id of the definition to set access to
     * @param sharingKind the type of sharing to set on the definition
     * @param roles a list of the roles that have access. This list is only loaded to the DB if the sharing
     * kind is SHARE_WITH_ROLES
     */
    @Override
    public void setSharing(Id workflowDefinitionId, WorkflowDefinition.SharingKind sharingKind, List<PortalRole> roles) throws WorkflowException {
        WorkflowDefinition definition = find(workflowDefinitionId);

        definition.setSharingKind(sharingKind);
        save(definition);
        shareDAO.deleteByWorkflowDefinitionId(workflowDefinitionId);
        if (sharingKind == WorkflowDefinition.SharingKind.SHARE_WITH_ROLES) {
            for (PortalRole role : roles) {
                shareDAO.persist(new WorkflowDefinitionSharingRole(workflowDefinitionId, role.getId()));
            }
        }
    }

    /**
     * Removes all sharing roles from a workflow definition
     * @param workflowDefinitionId the id of the definition 
     */
    @Override
    public void removeAllSharedRoles(Id workflowDefinitionId) throws WorkflowException {
        shareDAO.deleteByWorkflowDefinitionId(workflowDefinitionId);
    }

    /**
     * Gets a list of PortalRole's that have been added to share access to a WorkflowDefinition
     * @param workflowDefinitionId the id of the definition 
     */
    @Override
    public List<PortalRole> getSharedRoles(Id workflowDefinitionId) throws WorkflowException {
        return shareDAO.loadSharedRoles(workflowDefinitionId);
    }

    /**
     * Gets WorkflowDefinitions for a particular user based on a filter
     * @param type the perspective to use ( CreatedByOrSharedWithUser, CreatedByUser )
     * @param userId the user id to filter based on
     * @param filter WorkflowDefinitionFilter to perform the filter
     * @return the List of WorkflowDefinitions
     */
    @Override
    public List<WorkflowDefinition> search(SearchType type, Id userId, WorkflowDefinitionFilter filter) throws WorkflowException {
        return definitionDAO.loadFilteredResults(type.toString(), userId, filter);
    }

    /**
     * Saves a stage
     * @param workflowDefinitionId the id of the WorkflowDefinition this is a stage of
     * @param stage the Workflow Stage to save
     */
    @Override
    public void saveStage(Id workflowDefinitionId, WorkflowStage stage) throws WorkflowException {
        Context context = null;
        try {
            stage.setWorkFlowId(workflowDefinitionId);
            if (stage.getStageNumber() == 0) {
                WorkflowDefinition def = find(workflowDefinitionId);
                stage.setStageNumber(def.getStageCount() + 1);
            }
            stageDAO.persist(stage);
            if (stage instanceof WorkflowStageFull) {                
                for (WorkflowFile file : fileDAO.loadByStageId(stage.getId())) {
                    fileDAO.deleteById(file.getId());
                }
                WorkflowStageFull fullStage = (WorkflowStageFull) stage;
                context = BridelinContextUtil.getContext();
                for (WorkflowFile file : fullStage.getFiles()) {
                    FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(file.getFileEntryId(), context);
                    file.setFileEntryPath(FileSystemUtil.getBaseName(fse.getName()));
                    file.setStageId(stage.getId());
                    fileDAO.persist(file);
                }
            }
        } catch (Exception ex) {
            throw new WorkflowException("Could not save stage", ex);
        } finally {
            BridelinContextUtil.releaseContext(context);
        }
    }

    /**
     * Reorders a WorkflowStage to a new position in the WorkflowDefinition with the specified Id.
     * @param workflowDefinitionId  the Id of the Workflow definition the stage will be on
     * @param stageId               the Id of the stage to move in the Workflow definition
     * @param targetPosition        the number of the target
     * @throws KeyNotFoundException if the stage given by the stageId could not be found.
     *                              if work definition given by workflowDefinitionId could not be found
     * @throws PersistenceRuntimeException for other unspecified database errors.
     */
    @Override
    public void reorderStage(Id workflowDefinitionId, Id stageId, int targetPosition) throws KeyNotFoundException, PersistenceRuntimeException {
        WorkflowStage stage = (WorkflowStage) stageDAO.loadById(stageId);
        int stageNumber = stage.getStageNumber();  
        //moving a stage down stage numbers and re-order
        List<WorkflowStage> wrkflwStageList = stageDAO.loadByWorkflow(workflowDefinitionId);
        Collections.sort(wrkflwStageList);
        if (targetPosition < stageNumber) {
            CommonWorkflowOperations.moveStageBottomUp(targetPosition, stageNumber, wrkflwStageList);
        }
        //moving the item up and the reorder
        else {
            CommonWorkflowOperations.moveStageTopDown(targetPosition, stageNumber, wrkflwStageList);
        }
    }

    /**
     * Updates the permissions to share workflow definitions
     * @param allowUniversalSharing if true, all users of the system can share workflow definitions, false, only
     * users with a permitted role can
     * @param addedRoles a list of roles that should be given permission to share workflow definitions
     * @param removedRoles a list of roles that should have permission to share workflow definitions taken away
     */
    @Override
    public void setSharingRoles(boolean allowUniversalSharing, List<Id> addedRoles, List<Id> removedRoles) {
        List<String> principalList = new ArrayList<String>();
        try {
            Map<Id, PortalRole> roleMap = getRoleListing();
            for (Id roleId : addedRoles) {
                PortalRole role = roleMap.get(roleId);
                principalList.add("G:IR:" + role.getRoleID());
            }
            if (allowUniversalSharing) {
                principalList.add("AUTHENTICATED@PUBLIC");
            }
            PermissionUtil.addPermissions("workflow_share_permission", principalList);
            principalList = new ArrayList<String>();
            for (Id roleId : removedRoles) {
                PortalRole role = roleMap.get(roleId);
                principalList.add("G:IR:" + role.getRoleID());
            }
            if (!allowUniversalSharing) {
                principalList.add("AUTHENTICATED@PUBLIC");
            }
            PermissionUtil.removePermissions("workflow_share_permission", principalList);
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("Error saving workflow definition sharing permissions", e);
        }
    }

    /**
     * Checks if a user is allowed share workflow definitions or not.
     * @param userId user id to check the sharing permission on
     * @return boolean <code>true</code> if the user may share workflow definitions, <code>false</code> if the user
     * may not share workflow definitions
     */
    @Override
    public boolean userCanShareWorkflowDefinitions(Id userId) {
        try {
            Map<String, String> sharingMap = PermissionUtil.getPrincipalListing("workflow_share_permission");
            if (sharingMap == null || sharingMap.isEmpty()) {
                return true;
            }
            if (sharingMap.containsKey("AUTHENTICATED@PUBLIC")) {
                return true;
            }
            for (PortalRole role : PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId)) {
                if (sharingMap.containsKey("G:IR:" + role.getRoleID())) {
                    return true;
                }
            }
        }
        catch (BbSecurityException | PersistenceException se) {
            LogServiceFactory.getInstance()
                    .logError("Error determining whether user [" + userId + "] can share workflow definitions", se);
            return false;
        }
        return false;
    }

    private static String getCopyName(WorkflowDefinition def) {
        String copyName = def.getTitle();
        CopyStringGenerator g = new CopyStringGenerator(AnnotationMappingFactory.getMap(WorkflowDefinition.class), "title", copyName);
        try {
            copyName = g.getNextValue();
        } catch (PersistenceException e) {
            copyName = def.getTitle() + "(Copy) " + UuidFactory.createUuid();
        }
        return copyName;
    }

    private static Map<Id, PortalRole> getRoleListing() throws Exception {
        List<PortalRole> list = PortalRoleDbLoader.Default.getInstance().loadAll();
        HashMap<Id, PortalRole> map = new HashMap<Id, PortalRole>();
        for (PortalRole role : list) {
            map.put(role.getId(), role);
        }
        return map;
    }

    private void copyTaskChildren(Id workflowTaskId,
                                  WorkflowFileTask modelTask,
                                  Id modelStageId,
                                  Id modelId,
                                  HashSet<Id> courseUsers,
                                  TaskCustomizations customizations) {
        // copy over assignments
        List<WorkflowAssignment> assignments = modelTask.getAssignments();
        for (WorkflowAssignment assignment : assignments) {
            assignment.setId(Id.UNSET_ID);
            assignment.setTaskId(workflowTaskId);
            assignmentDAO.persist(assignment);
            
            if (courseUsers != null) {
                // remove assigning users from course users
                courseUsers.remove(assignment.getUserId());
            }
        }
        // the remaining course users then add as assignments
        if (courseUsers != null) {
            for (Id userId : courseUsers) {
                WorkflowAssignment assignment = new WorkflowAssignment();
                assignment.setTaskId(workflowTaskId);
                assignment.setUserId(userId);
                assignmentDAO.persist(assignment);
            }
        }
        // copy over files
        if (customizations != null && customizations.addedFiles != null) {
            for (WorkflowFile file : customizations.addedFiles) {
                file.setTaskId(workflowTaskId);
                fileDAO.persist(file);
            }
        }
        else {
            List<WorkflowFile> files = modelTask.getFiles();
            for (WorkflowFile file : files) {
                WorkflowFile fileCopy = new WorkflowFile(file, workflowTaskId); 
                fileDAO.persist(fileCopy);
            }
        }
        // copy custom file list for each non-file task
        if (modelTask.getType() != WorkflowFileTask.Type.FILETASK) {
            List<WorkflowFile> stageFiles = fileDAO.loadByStageId(modelStageId);
            List<WorkflowFile> workflowFiles = fileDAO.loadByWorkflowId(modelId);
            // remove workflow file duplicates from stage list
            for (WorkflowFile wfFile : workflowFiles) {
                for (WorkflowFile stFile : stageFiles) {
                    if (stFile.compareTo(wfFile) == 0) {
                        stageFiles.remove(stFile);
                        break;
                    }
                }
            }

            // remove user-added files from lists
            if (customizations != null && customizations.addedFiles != null) {
                for (WorkflowFile adFile : customizations.addedFiles) {
                    for (WorkflowFile wfFile : workflowFiles) {
                        if (adFile.compareTo(wfFile) == 0) {
                            workflowFiles.remove(wfFile);
                            break;
                        }
                    }
                }
                for (WorkflowFile adFile : customizations.addedFiles) {
                    for (WorkflowFile stFile : stageFiles) {
                        if (adFile.compareTo(stFile) == 0) {
                            stageFiles.remove(stFile);
                            break;
                        }
                    }
                }
            }
            for (WorkflowFile stageFile : stageFiles) {
                WorkflowFile copy = new WorkflowFile();
                copy.setTaskId(workflowTaskId);
                copy.setAllowManage(stageFile.getAllowManage());
                copy.setAllowRead(stageFile.getAllowRead());
                copy.setAllowRemove(stageFile.getAllowRemove());
                copy.setAllowWrite(stageFile.getAllowWrite());
                copy.setFileEntryId(stageFile.getFileEntryId());
                copy.setFileEntryPath(stageFile.getFileEntryPath());
                fileDAO.persist(copy);
            }
            for (WorkflowFile workflowFile : workflowFiles) {
                WorkflowFile copy = new WorkflowFile();
                copy.setTaskId(workflowTaskId);
                copy.setAllowManage(workflowFile.getAllowManage());
                copy.setAllowRead(workflowFile.getAllowRead());
                copy.setAllowRemove(workflowFile.getAllowRemove());
                copy.setAllowWrite(workflowFile.getAllowWrite());
                copy.setFileEntryId(workflowFile.getFileEntryId());
                copy.setFileEntryPath(workflowFile.getFileEntryPath());
                fileDAO.persist(copy);
            }
        }
    }

    private HashSet<Id> expandCourseSelections(Id taskId) {
        List<WorkflowTaskCourse> taskCourses = taskCourseDAO.loadByTaskId(taskId);
        List<WorkflowTaskCourseRole> taskRoles = taskCourseRoleDAO.loadByTaskId(taskId);
        Set<CourseMembership.Role> selectedRoles = CommonWorkflowOperations.getRoles(taskRoles);
        HashSet<Id> assignedUsers;
        try {
            CourseDbLoader cLoader = CourseDbLoader.Default.getInstance();
            CourseMembershipDbLoader cmLoader = CourseMembershipDbLoader.Default.getInstance();
            assignedUsers = new HashSet<Id>();
            for (WorkflowTaskCourse taskCourse : taskCourses) {
                Course course = cLoader.loadById(taskCourse.getCourseId());
                List<User> enrolledUsers = ContextCachingLSLoader.loadUsersByCourseId(course.getId());
                for (User user : enrolledUsers) {
                    if (selectedRoles.size() == 0) {
                        assignedUsers.add(user.getId());
                    }
                    else {
                        try {
                            CourseMembership cm = cmLoader.loadByCourseAndUserId(course.getId(), user.getId());
                            if (selectedRoles.contains(cm.getRole())) {
                                assignedUsers.add(user.getId());
                            }
                        }
                        catch (Exception e) {
                            LogServiceFactory.getInstance()
                                    .logWarning("Error getting course membership data for user [" 
                                                + user.getUserName() + "] in course [" + course.getBatchUid() + "]");
                        }
                    }
                }
            }
        }
        catch (PersistenceException e) {
            String errorMsg = "Error expanding workflow task course selections into users for task [" + taskId + "]";
            LogServiceFactory.getInstance().logError(errorMsg);
            throw new WorkflowException(errorMsg, e);
        }
        return assignedUsers;
    }

}
