/*
 * Stand-in of the course-management server's grade book column loader: reads gradebook_main. The
 * class registers itself as the loader of its type.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class OutcomeDefinitionDbLoader extends NewBaseDbLoader<OutcomeDefinition> implements Loader
{
  public static final String TYPE = "OutcomeDefinitionDbLoader";

  static
  {
    BbPersistenceManager.getDefault().registerLoader(TYPE, new OutcomeDefinitionDbLoader());
  }

  public static final DbLoaderFactory<OutcomeDefinitionDbLoader> Default =
      DbLoaderFactory.newInstance(OutcomeDefinitionDbLoader.class, TYPE);

  /** The grade book columns of the course, by id. */
  public List<OutcomeDefinition> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addOrderBy("id");
    return loadList(query, null);
  }
}
