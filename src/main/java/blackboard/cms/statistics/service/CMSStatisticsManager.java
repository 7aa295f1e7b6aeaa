package blackboard.cms.statistics.service;

import blackboard.cms.statistics.StatisticsEntry;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

/**
 * Records the statistics entries (file access, file operations, metadata changes, permission changes, comments)
 * that the content system's statistics listeners collect, each in the table its class is mapped to.
 */
public class CMSStatisticsManager
{
  /**
   * Saves the entry as an event of the given user.
   * 
   * @param entry the statistics entry
   * @param user the user whose action the entry records
   * @throws PersistenceException if the entry cannot be saved
   */
  public void save(StatisticsEntry entry, User user) throws PersistenceException
  {
    // The user id is set before saving. The entry's runtime class chooses the annotation mapping,
    // and so the table, so every entry subclass needs a mapping of its own.
    entry.setUsersPk1(user.getId());
    // With a null connection, the persister uses a connection of its own.
    CMSDatabaseUtil.doPersist(AnnotationMappingFactory.getMap(entry.getClass()), entry, null);
  }
}
