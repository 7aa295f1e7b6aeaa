package blackboard.cms.statistics.service;

/**
 * Gives access to the content system's statistics manager.
 */
public class CMSStatisticsFactory
{
  /**
   * One manager serves every caller; the manager has no fields.
   */
  private static final CMSStatisticsManager INSTANCE = new CMSStatisticsManager();

  public static CMSStatisticsManager getInstance()
  {
    return INSTANCE;
  }
}
