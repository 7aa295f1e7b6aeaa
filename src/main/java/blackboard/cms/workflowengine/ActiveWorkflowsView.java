package blackboard.cms.workflowengine;

/**
 * Class to store the info about started workflows
 * 
 *
 */

public class ActiveWorkflowsView extends Workflow {

  /**
   * These fields carry no column mapping, unlike the inherited Workflow fields. They hold zero or
   * null unless set.
   */
  private int _numOfTasksInCurrentStage;
  private Workflow.NotificationKind _notificationKind;
  private int _initialStage;
  private ActiveWorkflowState _state;

  public enum ActiveWorkflowState {
    SCHEDULED,
    INPROGRESS,
    COMPLETE;

    /**
     * Returns the constant name as is, e.g. "INPROGRESS". Unlike Workflow.Status, there is no
     * translated name.
     */
    public String getName() {
      return name();
    }
  }

  /**
   * @return the numOfTasksInCurrentStage
   */
  public int getNumOfTasksInCurrentStage() {
    return _numOfTasksInCurrentStage;
  }

  /**
   * @param numOfTasksInCurrentStage
   *          the numOfTasksInCurrentStage to set
   */
  public void setNumOfTasksInCurrentStage(int numOfTasksInCurrentStage) {
    _numOfTasksInCurrentStage = numOfTasksInCurrentStage;
  }

  /**
   * @return the notificationKind
   */
  public Workflow.NotificationKind getNotificationKind() {
    return _notificationKind;
  }

  /**
   * @param notificationKind
   *          the notificationKind to set
   */
  public void setNotificationKind(Workflow.NotificationKind notificationKind) {
    _notificationKind = notificationKind;
  }

  /**
   * @return the initialStage
   */
  public int getInitialStage() {
    return _initialStage;
  }

  /**
   * @param initialStage
   *          the initialStage to set
   */
  public void setInitialStage(int initialStage) {
    _initialStage = initialStage;
  }

  /**
   * @param state
   *          the state to set
   */
  public void setState(ActiveWorkflowState state) {
    _state = state;
  }

  /**
   * @return the state
   */
  public ActiveWorkflowState getState() {
    return _state;
  }

}
