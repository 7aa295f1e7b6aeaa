/*
 * Stand-in of the course-management server's select query whose rows are unmarshalled into objects
 * by the unmarshaller the subclass creates.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class UnmarshallSelectQuery extends SelectQuery
{
  private DbUnmarshaller _unmarshaller;

  protected abstract DbUnmarshaller createUnmarshaller();

  @Override
  protected void processResults(ResultSet rst) throws SQLException, PersistenceException
  {
    _unmarshaller = null;
    super.processResults(rst);
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    if (_unmarshaller == null)
    {
      _unmarshaller = createUnmarshaller();
      _unmarshaller.init(getContainer(), rst);
    }
    addResult(_unmarshaller.unmarshall());
  }
}
