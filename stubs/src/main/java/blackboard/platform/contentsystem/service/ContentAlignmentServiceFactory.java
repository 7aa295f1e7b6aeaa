/*
 * Stand-in of the course-management server's content alignment service.
 */
package blackboard.platform.contentsystem.service;

public class ContentAlignmentServiceFactory
{
  private static final ContentAlignmentServiceFactory INSTANCE = new ContentAlignmentServiceFactory();

  private final AlignmentManagerWrapper _alignmentManager = new AlignmentManagerWrapper();

  public static ContentAlignmentServiceFactory getInstance()
  {
    return INSTANCE;
  }

  public AlignmentManagerWrapper getAlignmentManagerWrapper()
  {
    return _alignmentManager;
  }
}
