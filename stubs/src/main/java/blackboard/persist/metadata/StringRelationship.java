/*
 * Stand-in of the course-management server's relationship of an object to other objects named by ids
 * kept as a string attribute of the object.
 */
package blackboard.persist.metadata;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface StringRelationship<T>
{
  List<Id> getRelatedObjects(T obj) throws PersistenceException;

  List<Id> getRelatedObjects(T obj, Connection con) throws PersistenceException;

  void persist(T obj, List<Id> ids) throws PersistenceException;

  void persist(T obj, List<Id> ids, Connection con) throws PersistenceException;

  void remove(T obj, List<Id> ids) throws PersistenceException;

  void remove(T obj, List<Id> ids, Connection con) throws PersistenceException;
}
