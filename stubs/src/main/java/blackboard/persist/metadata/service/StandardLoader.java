/*
 * Stand-in of the course-management server's loader of standards.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface StandardLoader
{
  List<Standard> loadByIdsList(List<Id> ids) throws PersistenceException;

  List<Standard> loadByTitle(String title) throws PersistenceException;

  /** The standards whose title contains the text, ignoring case. */
  List<Standard> loadByPartialTitle(String text) throws PersistenceException;
}
