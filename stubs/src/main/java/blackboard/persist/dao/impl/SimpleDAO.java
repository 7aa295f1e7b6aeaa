/*
 * Stand-in of the course-management server's simple data access object of an annotated class
 * (AnnotationMappingFactory map): load by Id, persist (insert or update), delete by Id.
 */
package blackboard.persist.dao.impl;

import blackboard.data.IRootObject;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.RowWriter;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class SimpleDAO<T>
{
  private final DAOSupport<T> _support;

  public SimpleDAO(Class<T> c)
  {
    _support = new DAOSupport<T>(AnnotationMappingFactory.getMap(c));
  }

  /** The name is the DAO's display name; the map is that of the class. */
  public SimpleDAO(Class<T> c, String name)
  {
    this(c);
  }

  protected DAOSupport<T> getDAOSupport()
  {
    return _support;
  }

  public T loadById(Id id) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(_support.getMap());
    query.addWhere("id", id);
    return _support.load(query);
  }

  public void persist(T obj)
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      if (obj instanceof IRootObject)
      {
        ((IRootObject) obj).validate();
      }
      RowWriter.store(_support.getMap(), obj, con);
    }
    catch (ValidationException e)
    {
      throw new PersistenceRuntimeException(e.getMessage(), e);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e.getMessage(), e);
    }
    catch (SQLException e)
    {
      throw new PersistenceRuntimeException("Cannot store into " + _support.getMap().getTableName(), e);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  public void deleteById(Id id)
  {
    _support.delete(new DeleteByIdQuery(_support.getMap(), "id", id));
  }
}
