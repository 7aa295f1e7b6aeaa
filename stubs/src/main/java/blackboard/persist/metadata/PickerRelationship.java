/*
 * Stand-in of the course-management server's relationship of an object (T) to related objects (R)
 * picked by the user and stored by their values (V).
 */
package blackboard.persist.metadata;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface PickerRelationship<T, R, V>
{
  List<R> getRelatedObjects(T obj) throws PersistenceException;

  List<R> getRelatedObjects(T obj, Connection con) throws PersistenceException;

  void persist(T obj, List<V> values) throws PersistenceException;

  void persist(T obj, List<V> values, Connection con) throws PersistenceException;

  void remove(T obj, List<V> values) throws PersistenceException;

  void remove(T obj, List<V> values, Connection con) throws PersistenceException;
}
