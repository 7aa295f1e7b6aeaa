package blackboard.cms.portfolio.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Static searches that return PortfolioListItems for CMS portfolios (pflio tables) and platform
 * portfolios (prtfl tables). Each search builds one SELECT per kind and joins them with UNION.
 */
public class PortfolioSearch
{  
  /**
   * The connection is passed straight to run. userIdList is handed on as the owner filter, and its
   * elements are bound as Ids. Throws IllegalArgumentException if currentUserId is null or unset.
   */
  public static List<PortfolioListItem> searchForAccessiblePortfolios(Id currentUserId, 
                                                                      String titleDescription, String learningObj, 
                                                                      Collection userIdList, Connection con)
      throws PersistenceException
  {
    AccessiblePortfolioSearchQuery query = new AccessiblePortfolioSearchQuery(currentUserId, titleDescription, learningObj, userIdList);
    query.run(con);

    return query.getResults();
  }
  
  /**
   * Search method that returns a list of PortfolioListItems based on the list
   * of search criteria supplied to this method. Allows users to enter the text
   * string, learning objective, and owner of the portfolio(s) they want to search for.
   * Not all of the fields are required. 
   * 
   * Only portfolios to which the specified user has access are returned.
   * 
   * @param currentUserId id of the user performing the search (required)
   * @param titleDescription text to look for in title or description, may be null
   * @param learningObj text to look for in the learning objective, may be null
   * @param userIdList ids of portfolio owners to restrict to, may be null
   * @return list of matching portfolio entries
   * @throws PersistenceException
   */
  public static List<PortfolioListItem> searchForAccessiblePortfolios(Id currentUserId, 
                                                                      String titleDescription, String learningObj, 
                                                                      Collection<Id> userIdList)
    throws PersistenceException
  {
    return searchForAccessiblePortfolios(currentUserId, titleDescription, 
        learningObj, userIdList, null);
  }
  
  /**
   * Lists every portfolio shared with the course, both CMS (pflio_acc_course) and platform
   * (prtfl_course), with no per-user access check. courseId must be set, or the query constructor
   * throws IllegalArgumentException.
   */
  public static List<PortfolioListItem> listCoursePortfolios(Id courseId, Connection con)
    throws PersistenceException
  {
    AccessibleByCourseIdQuery query = new AccessibleByCourseIdQuery(courseId);
    query.run(con);
    return query.getResults();
  }
  
  public static List<PortfolioListItem> listCoursePortfolios(Id courseId)
    throws PersistenceException
  {
    return listCoursePortfolios(courseId, null);
  }
  
  /**
   * Base class for the types of searches defined below (accessible by a specific user, or accessible by a
   * specific course). This class has methods for unmarshalling the rows returned from the query specified
   * in the classes deriving from this class.
   *
   */
  private static abstract class PortfolioQuery extends UnmarshallSelectQuery
  {
    /**
     * Only the users columns mapped here are selected, so the owner on each result holds just
     * these properties.
     */
    private static final DbObjectMap USER_NAME_MAP;
    static 
    {
      USER_NAME_MAP = new DbBbObjectMap(User.class, "users");
      USER_NAME_MAP.addMapping(new IdMapping("id", User.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
      USER_NAME_MAP.addMapping(new StringMapping("BatchUid", "batch_uid", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("UserName", "user_id", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("JobTitle", "job_title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("GivenName", "firstname", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("MiddleName", "middlename", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("FamilyName", "lastname", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("OtherName", "othername", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Suffix", "suffix", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Email", "email", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new IntegerMapping("RowStatus", "row_status", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    }
    
    protected static final String BASIC_PORTFOLIO_QUERY;
    static 
    {
      StringBuilder sql = new StringBuilder();
      // portfolio_type is the enum constant's name written as a literal, which lets processRow map
      // it back with Type.valueOf. The aliases portfolio_pk1, portfolio_title,
      // portfolio_description and portfolio_type must stay identical in both queries: processRow
      // reads them by name, and UNION needs matching column lists.
      sql.append("SELECT p.pk1 portfolio_pk1, p.title portfolio_title, p.description portfolio_description, '");
      sql.append(PortfolioListItem.Type.BASIC.name());
      sql.append("' portfolio_type, ");
      sql.append(USER_NAME_MAP.getSelectColumnListSql("u"));
      sql.append(" FROM ");
      sql.append(PortfolioDbMap.MAP.getTableName()); 
      // The outer join keeps portfolios with no matching user row; their user columns come back
      // null. Subclasses append joins or a WHERE clause directly after this text.
      sql.append(" p LEFT OUTER JOIN users u ON p.owner_users_pk1 = u.pk1 ");
      BASIC_PORTFOLIO_QUERY = sql.toString();
    }

    protected static final String PORTFOLIO_QUERY;
    static
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT p.pk1 portfolio_pk1, p.title portfolio_title, p.description portfolio_description, ");
      // basic_ind = 'Y' gives PERSONAL. Any other value, including null, falls to ELSE and gives
      // OUTCOMES.
      sql.append("CASE WHEN p.basic_ind = 'Y' THEN '");
      sql.append(PortfolioListItem.Type.PERSONAL.name());
      sql.append("' ELSE '");
      sql.append(PortfolioListItem.Type.OUTCOMES.name());
      sql.append("' END portfolio_type, ");
      sql.append(USER_NAME_MAP.getSelectColumnListSql("u"));
      sql.append(" FROM ");
      sql.append(blackboard.platform.portfolio.service.impl.PortfolioDbMap.TITLE_MAP.getTableName());
      // Platform portfolios hold their owner in users_pk1, while CMS portfolios use
      // owner_users_pk1.
      sql.append(" p LEFT OUTER JOIN users u ON p.users_pk1 = u.pk1 ");
      PORTFOLIO_QUERY = sql.toString();
    }
    
    protected DbUnmarshaller _userUnmarshaller;
    
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "u" prefix must match the alias passed to getSelectColumnListSql and used in the
      // joins.
      return new DbBbObjectMapUnmarshaller(USER_NAME_MAP, "u");
    }
    
    protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
    {
      // Initialize internal unmarshaller
      if(_userUnmarshaller == null)
      {
        // Created and initialised on the first row only, then reused for every later row of the
        // same result set.
        _userUnmarshaller = createUnmarshaller();
        _userUnmarshaller.init(getContainer(), rst);
      }
      
      // Create the PortfolioListItem object and set its values
      PortfolioListItem pli = new PortfolioListItem((User)_userUnmarshaller.unmarshall());
      pli.setTitle(rst.getString("portfolio_title"));
      pli.setDescription(rst.getString("portfolio_description"));
      // valueOf throws IllegalArgumentException for any name that is not an exact constant, but
      // the SQL only emits names taken from the enum.
      pli.setType(PortfolioListItem.Type.valueOf(rst.getString("portfolio_type")));
      // The type must be set first because the id's DataType comes from it. A BASIC row yields a
      // CMS Portfolio id, and PERSONAL or OUTCOMES rows yield platform Portfolio ids, all from the
      // same pk1 column.
      pli.setId(Id.generateId(pli.getType().getDataType(), rst.getLong("portfolio_pk1")));
      
      // Add result to internal results list
      addResult(pli);      
    }
  }
  
  /**
   * This subclass creates the query needed to retrieve a list of tuples needed to construct
   * portfolio list entries for all of the portfolios in which the specified course has some
   * access, both CMS portfolios and platform portfolios.
   */
  private static class AccessibleByCourseIdQuery extends PortfolioQuery
  {
    Id _courseId = null;
    
    /**
     * Constructor for AccessibleByCourseIdQuery
     * @param courseId id of the course; must be set
     */
    public AccessibleByCourseIdQuery(Id courseId)      
    {
      super();
      if((courseId == null) || !courseId.isSet())
      {
        throw new IllegalArgumentException();
      }
      _courseId = courseId;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append(BASIC_PORTFOLIO_QUERY);
      // Each half filters on crsmain_pk1 = ?, and both placeholders take the same course id.
      // Because the type literal differs between halves, a CMS row and a platform row never merge
      // under UNION.
      sql.append(" INNER JOIN pflio_acc_course pac ON pac.pflio_pk1 = p.pk1 AND pac.crsmain_pk1 = ? ");
      sql.append(" UNION ");
      sql.append(PORTFOLIO_QUERY);
      sql.append(" INNER JOIN prtfl_course pac ON pac.prtfl_pk1 = p.pk1 AND pac.crsmain_pk1 = ? ");
      
      // Prepare the statement and set the parameters as needed
      int position = 0;
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // JDBC parameter positions start at 1, so position is incremented before each bind.
      position++;
      Bb5Util.setId(stmt, position, _courseId);
      position++;
      Bb5Util.setId(stmt, position, _courseId);            
      
      return stmt;
    }
  }
  
  private static class AccessiblePortfolioSearchQuery extends PortfolioQuery
  {
    private String _titleDescription;
    private String _learningObj;
    private Collection<Id> _userIdList;
    
    private final Id _currentUserId;
      
    public AccessiblePortfolioSearchQuery(Id currentUserId, String titleDescription, String learningObj, Collection<Id> userIdList)
    {
      super();
      // Make sure the _currentUserId field is set correctly
      if((currentUserId == null) || !currentUserId.isSet())
      {
        throw new IllegalArgumentException();
      }
      _currentUserId = currentUserId;
      
      // Trim and adjust titleDescription if needed
      if(titleDescription != null)
      {
        // Example: "  Math Unit " becomes "%math unit%". It is compared against LOWER(...), which
        // makes the match case-insensitive. Blank input leaves the field null, and no filter is
        // added.
        titleDescription = titleDescription.trim().toLowerCase();
        if(titleDescription.length() > 0)
        {
          // Set the criteria for the search
          _titleDescription = "%" + titleDescription + "%";
        }
      }

      // Trim and adjust learningObj if needed
      if(learningObj != null)
      {
        learningObj = learningObj.trim().toLowerCase();
        if(learningObj.length() > 0)
        {
          // Set the criteria for the search
          _learningObj = "%" + learningObj + "%";
        }
      } 

      // An empty list is treated like null: no owner filter is added, so no empty IN () is ever
      // built.
      if ( (userIdList != null) && (userIdList.size() > 0))
      {
        _userIdList = userIdList;
      }
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException
    {

      StringBuilder sql = new StringBuilder();
      // Every optional clause ends in " AND ", so the mandatory access clause that follows always
      // completes the WHERE.
      sql.append(BASIC_PORTFOLIO_QUERY + " WHERE ");
      
      // Add title/description search if specified
      if(_titleDescription != null)
      {
        sql.append("(LOWER(p.title) LIKE ? OR LOWER(p.description) LIKE ?) AND ");
      }
      
      // Add the learning objective field if specified
      if(_learningObj != null)
      {
        sql.append("(LOWER(p.lrning_obj) LIKE ?) AND ");
      }
      
      // Restrict to the given owners, one placeholder per id
      if ( _userIdList != null )
      {
        // One placeholder per id. The same collection is iterated again when binding, for both
        // halves, so it must yield the same order each time.
        sql.append("(p.owner_users_pk1 IN ( ");
        Iterator<Id> itr = _userIdList.iterator();
        while(itr.hasNext())
        {
          itr.next();
          sql.append("?");
          if(itr.hasNext())
          {
            sql.append(", ");
          }
        }
        sql.append(" )) AND ");
      }

      // This part is required...given userId, we have to check
      // 1. that the user is the owner of a portfolio, or
      // 2. that the portfolio is available and is open to all accounts, or the user is on the acc_user list,
      //    has a matching portal role, or is enrolled in a course the portfolio is shared with
      sql.append("((p.owner_users_pk1 = ?)  OR ");
      // AND binds tighter than OR, so the owner always matches, while every other path also
      // requires available_ind = 'Y'. The five placeholders (owner, pflio_acc_user, institution
      // role on users, role in user_roles, course enrolment) are all bound to _currentUserId.
      sql.append("p.available_ind = 'Y' AND ((p.acc_accounts_ind = 'Y') OR ");
      sql.append("EXISTS (SELECT pflio_pk1 FROM pflio_acc_user WHERE (users_pk1 = ? AND pflio_pk1 = p.pk1)) OR ");
      sql.append("EXISTS (SELECT pflio_pk1 FROM pflio_acc_portal_role papr, users ux WHERE (papr.portal_role_pk1 = ux.institution_roles_pk1 AND ux.pk1 = ? AND papr.pflio_pk1 = p.pk1)) OR ");
      sql.append("EXISTS (SELECT pflio_pk1 FROM pflio_acc_portal_role papr, user_roles ur WHERE (papr.portal_role_pk1 = ur.institution_roles_pk1 AND ur.users_pk1 = ? AND papr.pflio_pk1 = p.pk1)) OR ");
      sql.append("EXISTS (SELECT pflio_pk1 FROM pflio_acc_course pac, course_users cu WHERE (pac.crsmain_pk1 = cu.crsmain_pk1 AND cu.users_pk1 = ? AND pac.pflio_pk1 = p.pk1)))) ");
      // If there is no learning objective search string, perform the second part of the union query
      if(_learningObj == null)
      {
        // When a learning objective is given, the platform half is left out entirely, so only CMS
        // portfolios are returned.
        sql.append(" UNION " + PORTFOLIO_QUERY + " WHERE ");
        // Add title/description search if specified
        if (_titleDescription != null)
        {
          // The constructor already trimmed, lower-cased and wrapped the value in %, so its length
          // is at least 2. The clause is therefore always appended whenever the field is non-null,
          // and the binding below relies on that.
          _titleDescription = _titleDescription.trim().toLowerCase();
          if(_titleDescription.length() > 0)
          {
            sql.append("(LOWER(p.title) LIKE ? OR LOWER(p.description) LIKE ?) AND ");            
          }
        }
        //userIdList clause for second part of union
        if(_userIdList != null && _userIdList.size() > 0)
        {
          sql.append("(p.users_pk1 IN ( ");
          Iterator<Id> itr = _userIdList.iterator();
          while(itr.hasNext())
          {
            itr.next();
            sql.append("?");
            if(itr.hasNext())
            {
              sql.append(", ");
            }
          }
          sql.append(" )) AND ");
        }
        // Same access rule as the CMS half, applied to the prtfl_* tables and to users_pk1.
        sql.append("((p.users_pk1 = ?)  OR ");
        sql.append("p.available_ind = 'Y' AND ((p.acc_accounts_ind = 'Y') OR ");
        sql.append("EXISTS (SELECT prtfl_pk1 FROM prtfl_user WHERE (users_pk1 = ? AND prtfl_pk1 = p.pk1)) OR ");
        sql.append("EXISTS (SELECT prtfl_pk1 FROM prtfl_portal_role papr, users ux WHERE (papr.portal_role_pk1 = ux.institution_roles_pk1 AND ux.pk1 = ? AND papr.prtfl_pk1 = p.pk1)) OR ");
        sql.append("EXISTS (SELECT prtfl_pk1 FROM prtfl_portal_role papr, user_roles ur WHERE (papr.portal_role_pk1 = ur.institution_roles_pk1 AND ur.users_pk1 = ? AND papr.prtfl_pk1 = p.pk1)) OR ");
        sql.append("EXISTS (SELECT prtfl_pk1 FROM prtfl_course pac, course_users cu WHERE (pac.crsmain_pk1 = cu.crsmain_pk1 AND cu.users_pk1 = ? AND pac.prtfl_pk1 = p.pk1)))) ");
      }
          
      // Prepare the statement and set the parameters as needed
      int position = 0;
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds must follow placeholder order: title/description twice, the learning objective, the
      // owner ids, five current-user ids, then the platform half's title/description twice, owner
      // ids and five more. Example: a title search with two owners and no learning objective binds
      // 2+2+5+2+2+5 = 18 parameters.
      if(_titleDescription != null)
      {
        position++;
        stmt.setString(position, _titleDescription);
        position++;
        stmt.setString(position, _titleDescription);
      }
      
      if(_learningObj != null)
      {
        position++;
        stmt.setString(position, _learningObj);
      }
      
      if (_userIdList != null)
      {
        Iterator<Id> itr = _userIdList.iterator();
        while(itr.hasNext())
        {
          position++;
          Bb5Util.setId(stmt, position, itr.next());
        }
      }
      

      // Five users pk1 needed after the array, currentUserId should be the same for all five.
      position++;
      Bb5Util.setId(stmt, position, _currentUserId);
      position++;
      Bb5Util.setId(stmt, position, _currentUserId);            
      position++;
      Bb5Util.setId(stmt, position, _currentUserId);
      position++;
      Bb5Util.setId(stmt, position, _currentUserId);
      position++;
      Bb5Util.setId(stmt, position, _currentUserId);
      
      
      /*******  If _learningObj is null, then get second part of union query *******/
      if(_learningObj == null)
      {
        if(_titleDescription != null)
        {
          position++;
          stmt.setString(position, _titleDescription);
          position++;
          stmt.setString(position, _titleDescription);
        }
        
        if(_userIdList != null)
        {
          Iterator<Id> itr = _userIdList.iterator();
          while(itr.hasNext())
          {
            position++;
            Bb5Util.setId(stmt, position, itr.next());
          }
        }
        
        // Five users pk1 needed after the array, currentUserId should be the same for all five.
        position++;
        Bb5Util.setId(stmt, position, _currentUserId);
        position++;
        Bb5Util.setId(stmt, position, _currentUserId);            
        position++;
        Bb5Util.setId(stmt, position, _currentUserId);
        position++;
        Bb5Util.setId(stmt, position, _currentUserId);
        position++;
        Bb5Util.setId(stmt, position, _currentUserId);
      }
      
      
      return stmt;
    }
  }
}
