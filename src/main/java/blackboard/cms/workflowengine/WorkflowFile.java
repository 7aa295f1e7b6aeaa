/*
 * Persisted record tying a content file entry, by its path and id, to a workflow task, stage or
 * workflow, with four permission flags. Equality goes by record id, but sorting goes by file entry
 * id. So two distinct records for the same file entry compare as 0 yet are not equal. The copy
 * constructor lets a file attached to one task be attached to another.
 */
package blackboard.cms.workflowengine;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

@Table("wkflow_file")
public class WorkflowFile extends AbstractIdentifiable implements
        Comparable<WorkflowFile> {
    public static final DataType DATA_TYPE = new DataType(WorkflowFile.class);

    @Column(value = "wkflow_task_pk1", def = "taskId")
    @RefersTo(WorkflowTask.class)
    private Id _taskId;

    @Column(value = "wkflow_stage_pk1", def = "stageId")
    @RefersTo(WorkflowStage.class)
    private Id _stageId;

    @Column(value = "wkflow_pk1", def = "workflowId")
    @RefersTo(Workflow.class)
    private Id _workflowId;

    @Column(value = "file_entry_path", def = "fileEntryPath", multiByte = true)
    private String _fileEntryPath;

    @Column(value = "file_entry_id", def = "fileEntryId", multiByte = true)
    private String _fileEntryId;

    /**
     * The four permission flags are false on an instance from the no-argument constructor until
     * their setters run.
     */
    @Column(value = "allow_read", def = "allowRead")
    private boolean _allowRead;

    @Column(value = "allow_write", def = "allowWrote")
    private boolean _allowWrite;

    @Column(value = "allow_remove", def = "allowRemove")
    private boolean _allowRemove;

    @Column(value = "allow_manage", def = "allowManage")
    private boolean _allowManage;

    public WorkflowFile() {
    }

    /**
     * Copies the file entry id and path and the four permission flags, then points the copy at
     * taskId. The source's record id, stage id and workflow id are not carried over.
     */
    public WorkflowFile(WorkflowFile file, Id taskId) {
        setFileEntryId(file.getFileEntryId());
        setFileEntryPath(file.getFileEntryPath());
        setTaskId(taskId);
        setAllowRead(file.getAllowRead());
        setAllowWrite(file.getAllowWrite());
        setAllowRemove(file.getAllowRemove());
        setAllowManage(file.getAllowManage());
    }

    // getters/setters

    public String getFileEntryId() {
        return _fileEntryId;
    }

    public void setFileEntryId(String entryId) {
        _fileEntryId = entryId;
    }

    public String getFileEntryPath() {
        return _fileEntryPath;
    }

    public void setFileEntryPath(String entryPath) {
        _fileEntryPath = entryPath;
    }

    public Id getTaskId() {
        return _taskId;
    }

    public void setTaskId(Id id) {
        _taskId = id;
    }

    public Id getStageId() {
        return _stageId;
    }

    public void setStageId(Id id) {
        _stageId = id;
    }

    public Id getWorkflowId() {
        return _workflowId;
    }

    public void setWorkflowId(Id id) {
        _workflowId = id;
    }

    public boolean getAllowManage() {
        return _allowManage;
    }

    public boolean getAllowRead() {
        return _allowRead;
    }

    public boolean getAllowRemove() {
        return _allowRemove;
    }

    public boolean getAllowWrite() {
        return _allowWrite;
    }

    public void setAllowManage(boolean manage) {
        _allowManage = manage;
    }

    public void setAllowRead(boolean read) {
        _allowRead = read;
    }

    public void setAllowRemove(boolean remove) {
        _allowRemove = remove;
    }

    public void setAllowWrite(boolean write) {
        _allowWrite = write;
    }

    /**
     * Two files are equal when their ids are equal.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Depends only on record ids, so two records for the same file entry under different ids
        // are unequal even though compareTo gives 0 for them.
        return (o instanceof WorkflowFile)
                && (((WorkflowFile) o).getId().equals(getId()));
    }

    // 0 when both files have the same file entry id, otherwise ordered by file entry id
    private int compare(WorkflowFile f1, WorkflowFile f2) {
        // Null entry ids sort first: null against "b" gives -1, "b" against null gives 1, and
        // "abc" against "abd" gives the negative result of String.compareTo.
        String aEntryId = f1.getFileEntryId();
        String bEntryId = f2.getFileEntryId();
        // Ids that StringUtil.isEqual reports as equal give 0 before either null branch is
        // reached.
        if (StringUtil.isEqual(aEntryId, bEntryId)) {
            return 0;
        } else if (aEntryId == null) {
            return -1;
        } else if (bEntryId == null) {
            return 1;
        } else {
            return aEntryId.compareTo(bEntryId);
        }

    }

    @Override
    public int compareTo(WorkflowFile f) {
        // Puts this file on the left of the comparison, so sorting a list of files orders it by
        // file entry id.
        return compare(this, f);
    }

}
