package blackboard.cms.util;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.Mapping;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DbBbObjectMapFilteringProxy wraps an existing DbObjectMap and
 * exposes only those of its mappings whose names are contained in the
 * given set of attributes. Object creation is delegated to the wrapped map.
 */
public class DbBbObjectMapFilteringProxy extends DbBbObjectMap
{
  private DbObjectMap _originalMap = null;

  public DbBbObjectMapFilteringProxy(DbObjectMap originalMap, Set<String> filteredAttributes)
  {
    // No object class is passed. Objects are created by the wrapped map in newObjectInstance, and
    // only the table name is taken from it.
    super(null, originalMap.getTableName());
    _originalMap = originalMap;

    List<Mapping> originalMappings = originalMap.getMappingList();
    // Mappings are added in the wrapped map's order. Names in the set with no matching mapping are
    // ignored, and an empty set leaves no mappings.
    for (Mapping mapping : originalMappings)
    {
      if (filteredAttributes.contains(mapping.getName()))
      {
        addMapping(mapping);
      }
    }
  }

  @Override
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    return _originalMap.newObjectInstance(rst, strTableAlias);
  }
}
