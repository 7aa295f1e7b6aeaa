/*
 * Stand-in of the course-management server's loader of attempt files: reads attempt_files.
 */
package blackboard.persist.gradebook.ext.impl;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.gradebook.impl.AttemptFileDbMap;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class AttemptFileDbLoaderImpl extends NewBaseDbLoader<AttemptFile> implements AttemptFileDbLoader
{
  public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptFileDbMap.MAP);
    query.addWhere("OutcomeDefinitionId", outcomeDefinitionId);
    query.addOrderBy("id");
    return loadList(query, con);
  }
}
