/*
 * Stand-in of the course-management server's queued operation: the code that runs the queued tasks of
 * one type code.
 */
package blackboard.platform.queue;

public interface QueuedOperation
{
  String getTypeCode();

  String getDisplayName();

  /** Runs the task; returns the result message ("bundle|key|args" or plain text). */
  String execute();
}
