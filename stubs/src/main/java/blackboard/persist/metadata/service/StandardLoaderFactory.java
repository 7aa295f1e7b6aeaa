/*
 * Stand-in of the course-management server's factory of the standard loader.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StandardLoaderFactory
{
  private static final StandardLoader INSTANCE = new StandardDAO();

  public static StandardLoader getInstance()
  {
    return INSTANCE;
  }

  private static class StandardDAO extends SimpleDAO<Standard> implements StandardLoader
  {
    StandardDAO()
    {
      super(Standard.class);
    }

    public List<Standard> loadByIdsList(List<Id> ids) throws PersistenceException
    {
      if (ids.isEmpty())
      {
        return new ArrayList<Standard>();
      }
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      Criteria criteria = query.getCriteria();
      criteria.add(criteria.in("id", ids.toArray()));
      query.addOrderBy("title");
      return getDAOSupport().loadList(query);
    }

    public List<Standard> loadByTitle(String title) throws PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      query.addWhere("title", title);
      return getDAOSupport().loadList(query);
    }

    public List<Standard> loadByPartialTitle(String text) throws PersistenceException
    {
      String wanted = text.toLowerCase(Locale.ROOT);
      List<Standard> result = new ArrayList<Standard>();
      List<Standard> all = getDAOSupport().loadList(new SimpleSelectQuery(getDAOSupport().getMap()));
      for (Standard standard : all)
      {
        if (standard.getTitle() != null && standard.getTitle().toLowerCase(Locale.ROOT).contains(wanted))
        {
          result.add(standard);
        }
      }
      return result;
    }
  }
}
