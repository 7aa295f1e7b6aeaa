/*
 * Stand-in of the course-management server's loader of the files of grade book attempts (table
 * attempt_files).
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface AttemptFileDbLoader extends Loader
{
  String TYPE = "AttemptFileDbLoader";
  DbLoaderFactory<AttemptFileDbLoader> Default = DbLoaderFactory.newInstance(AttemptFileDbLoader.class, TYPE);

  /** The files of all attempts of the grade book column. */
  List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con)
    throws KeyNotFoundException, PersistenceException;
}
