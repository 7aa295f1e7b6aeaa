package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.data.CSResourceLinkWrapper;
import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleExistsQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.metadata.impl.CourseEntityMapFactory;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBy;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for the links between content-system resources and course entries. Filters are added only
 * for valid values, so a bad argument widens the query instead of failing.
 */
public class  CSResourceLinkDAO extends SimpleDAO<CSResourceLink>
{
  public CSResourceLinkDAO()
  {
    super(CSResourceLink.class);
  }
  
  public DbObjectMap getDbObjectMap()
  {
    return getDAOSupport().getMap();
  }

  /**
   * Loads list of CSResourceLinks by parent, resourceId, and revision
   * 
   * @param parentId     the id of the entry.  Either a course-entry id or a reference id.
   * @param resourceId   the id of the resource linked to the entry
   * @param revisionId   The revision of the resource linked to the entry
   * @return
   */
  public List<CSResourceLink> loadByParentIdAndResourceIdAndRevisionId(final Id parentId,
                                                                       final String resourceId,
                                                                       final int revisionId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    
    // An invalid parent id or an empty resource id drops that filter.
    if(Id.isValid(parentId))
    {
      query.addWhere("parentId", parentId);
    }
    if(StringUtil.notEmpty(resourceId))
    {
      query.addWhere("resourceId", resourceId);
    }
    // A revision of zero or less matches only links with no version. It does not match links of
    // every version.
    if(revisionId > 0)
    {
      query.addWhere("version", revisionId);
    }
    else
    {
      query.addNullWhere("version");
    }
    // Content system attachments always come from public store of library
    query.addWhere("storageType", ICSResourceLink.StorageType.PUBLIC);

    return getDAOSupport().loadList(query);
  }

  /**
   * Loads list of CSResourceLinks by course and parent
   * 
   * @param courseId    the id of the course the entry
   * @param parentId     the id of the entry.  
   * @return
   */ 
  public List<CSResourceLink> loadByCourseIdAndParentId(final Id courseId, final Id parentId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    
    // Each invalid id drops its filter. With both invalid, every link is loaded.
    if(Id.isValid(courseId))
    {
      query.addWhere("courseId", courseId);
    }

    if(Id.isValid(parentId))
    {
      query.addWhere("parentId", parentId);
    }
    return getDAOSupport().loadList(query);
  }

  /**
   * Checks if there are items which are linked to the course with the specific resourceId.
   * If revisionId specified it will check for specific revision, otherwise only links without a revision match.
   * 
   * @param courseId     the id of the course which the linked items should belong to
   * @param resourceId   the id of the item which with which the course items
   *                     should be linked
   * @param revisionId   the revision of the linked item
   * @return
   */
  public boolean existsByCourseIdAndResourceId(final Id courseId, final String resourceId, final int revisionId)
  {
    SimpleExistsQuery query = new SimpleExistsQuery(getDAOSupport().getMap(), "link");
    Criteria criteria = query.getCriteria();
    if(Id.isValid(courseId))
    {
      criteria.add(criteria.equal("courseId", courseId));
    }
    if(StringUtil.notEmpty(resourceId))
    {
      criteria.add(criteria.equal("resourceId", resourceId));
    }
    // As in the loaders, a revision of zero or less checks only links with a null version.
    if(revisionId > 0)
    {
      criteria.add(criteria.equal("version", revisionId));
    }
    else
    {
      criteria.add(criteria.isNull("version"));
    }
    // Content system attachments always come from public store of library
    criteria.add(criteria.equal("storageType", ICSResourceLink.StorageType.PUBLIC));
    getDAOSupport().execute(query);
    Boolean hasContentSystemLinks = (Boolean)query.getResult();
    return hasContentSystemLinks;
  }
  
  /**
   * Loads list of CSResourceLinks by courseId and resourceId
   *       
   * @param courseId     the id of the course the items should be linked to
   * @param resourceId   the id of the item which with which the course items
   *                     should be linked
   * @param revisionId   the revision of the linked item
   * @return
   */
  public List<CSResourceLink> loadByCourseIdAndResourceId(final Id courseId, final String resourceId, final int revisionId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    if(Id.isValid(courseId))
    {
      query.addWhere("courseId", courseId);
    }
    if(StringUtil.notEmpty(resourceId))
    {
      query.addWhere("resourceId", resourceId);
    }
    if(revisionId > 0)
    {
      query.addWhere("version", revisionId);
    }
    else
    {
      query.addNullWhere("version");
    }
    // Content system attachments always come from public store of library
    query.addWhere("storageType", ICSResourceLink.StorageType.PUBLIC);
    return getDAOSupport().loadList(query);
  }

  /**
   * Loads list of CSResourceLinks by course
   *
   * @param courseId  the id of course in which resources are linked to an entry (content or reference)
   * @return
   */
  public List<CSResourceLink> loadByCourseId(final Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    // Unlike the other loaders, the course id is used without a validity check.
    query.addWhere("courseId", courseId);
    return getDAOSupport().loadList(query);
  }

  /**
   * Loads list of CSResourceLink wrappers by course, sorted by resource id
   * 
   * @param courseId          the id of the course the entry
   * @return
   */ 
  public List<CSResourceLinkWrapper> loadWrapperByCourseId(final Id courseId)
  {
    // A null resource id means no resource filter, so all public links of the course come back.
    List<CSResourceLinkWrapper> result = loadWrapperLinksWithCoursesByResourceIdAndCourseId(null, courseId);
    // loadAllEntities reads the first element, so an empty result has to return here.
    if (result.isEmpty())
    {
      return new ArrayList<CSResourceLinkWrapper>(0);
    }

    // Links whose parent entity cannot be loaded are dropped at this step.
    result = loadAllEntities(result);

    GenericFieldComparator<CSResourceLinkWrapper> resourIdComparator = new GenericFieldComparator<CSResourceLinkWrapper>(true, "getResourceId", CSResourceLinkWrapper.class);
    // Sorted afterwards because loadAllEntities returns the links grouped by parent data type.
    Collections.sort(result, resourIdComparator);

    return result;
  }

  /**
   * Checks if there are items which are linked with the specific resourceId.
   * 
   * @param resourceId
   * @return
   */
  public boolean existsByResourceId(final String resourceId)
  {
    SimpleExistsQuery query = new SimpleExistsQuery(getDAOSupport().getMap(), "link");
    Criteria criteria = query.getCriteria();
    // There is no empty check and no storage-type filter, so links of any storage type count.
    criteria.add(criteria.equal("resourceId", resourceId));
    getDAOSupport().execute(query);
    Boolean hasContentSystemLinks = (Boolean)query.getResult();
    return hasContentSystemLinks;
  }

  /**
   * Returns a list of CSResourceLink wrappers
   *
   * @param resourceId
   * @return
   */
  public List<CSResourceLinkWrapper> loadWrapperByResourceId(final String resourceId)
  {  
    // An empty id returns early rather than loading links for every resource.
    if (StringUtil.isEmpty(resourceId))
    {
      return new ArrayList<CSResourceLinkWrapper>(0);
    }

    List<CSResourceLinkWrapper> links = loadWrapperLinksWithCoursesByResourceIdAndCourseId(resourceId, null);
    if (links.isEmpty())
    {
      return new ArrayList<CSResourceLinkWrapper>(0);
    }

    return loadAllEntities(links);
  }

  /**
   * @param resourceId The target resource id
   * @param courseId   The target course id. 
   *                   If not a valid id, then resources across all courses are included.
   * @return A list of CSResourceLinkWrapper
   *         Each wrapper includes links to the resource, ordered by the parent source data type
   */
  public List<CSResourceLinkWrapper> loadWrapperLinksWithCoursesByResourceIdAndCourseId(final String resourceId,
                                                                                        final Id courseId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "link")
    {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        // Row values follow the join order: the link first, then the joined course.
        CSResourceLink link = (CSResourceLink)objects.get(0);
        Course         course = (Course)objects.get(1);
        return new CSResourceLinkWrapper(link, course, null);
      }
    };

    // Join with the COURSE table
    query.addJoin(SimpleJoinQuery.JoinType.Inner,
                  CourseDbMap.MAP,
                  "course",
                  "id",
                  "courseId",
                  true);

    // The query criteria
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder("link");
    if (StringUtil.notEmpty(resourceId))
    {
      criteria.add(builder.equal("resourceId", resourceId));
    }
    // A null or unset course id fails isValidPkId, so links across all courses are included.
    if (Id.isValidPkId(courseId))
    {
      criteria.add(builder.equal("courseId", courseId));
    }
    criteria.add(builder.equal("storageType", ICSResourceLink.StorageType.PUBLIC));

    // Order by parent_data_type
    OrderBy order = query.getOrderBy();
    order.add(new Order()
    {
      public String generateSql(OrderBy orderBy)
      {
        // Sorting by data type keeps each type in one contiguous run. loadAllEntities relies on
        // this to load each type in a single pass.
        return "link.parent_data_type ASC, link.parent_pk1 ASC";
      }
    });

    // Execute
    getDAOSupport().execute(query);

    // Results
    List<CSResourceLinkWrapper> results = query.getResults();

    // Return
    return results;
  }

  /**
   * Load all the parents that have link(s) to the resource id passed in and set them
   * on the link wrappers.
   * @param links The list of links that include the target resource id
   * @return A list of link wrappers whose parent entities could be loaded.
   */
  private List<CSResourceLinkWrapper> loadAllEntities(List<CSResourceLinkWrapper> links)
  {
    // Requires a non-empty list sorted by parent data type. Each run of one type is loaded
    // together when the type changes.
    List<CSResourceLinkWrapper> result = new ArrayList<CSResourceLinkWrapper>();

    // Aggregate the links by parentDataType
    Map<Id, List<CSResourceLinkWrapper>> parentIdToLinkListMap = new HashMap<Id, List<CSResourceLinkWrapper>>();

    // Start with the first one
    CSResourceLinkWrapper linkWrapper = links.get(0);
    List<CSResourceLinkWrapper> linkList = new ArrayList<CSResourceLinkWrapper>();
    linkList.add(linkWrapper);

    Id parentId = linkWrapper.getLink().getParentId();
    parentIdToLinkListMap.put(parentId, linkList);

    DataType dataType = parentId.getDataType();

    // Consume the rest of the list
    for (int i = 1; i < links.size(); i++)
    {
      linkWrapper = links.get(i);
      parentId = linkWrapper.getLink().getParentId();
      // Ordered by data type in the query, so when the data type changes, it means the end of a previous type
      if (!dataType.equals(parentId.getDataType()))
      {
        // Flush the finished type before a new map is started for the next one.
        result.addAll(loadEntitiesByType(dataType, parentIdToLinkListMap));
        // Reset
        parentIdToLinkListMap = new HashMap<Id, List<CSResourceLinkWrapper>>();
        dataType = parentId.getDataType();
      }

      // Add to the aggregate map
      if (null == parentIdToLinkListMap.get(parentId))
      {
        linkList = new ArrayList<CSResourceLinkWrapper>();
      }
      linkList.add(linkWrapper);
      parentIdToLinkListMap.put(parentId, linkList);
    }

    // Last iteration, the processed type hasn't been consumed, so do it now
    if (!parentIdToLinkListMap.isEmpty())
    {
      result.addAll(loadEntitiesByType(dataType, parentIdToLinkListMap));
    }
    return result;
  }

  /**
   * Load all entities for the type and ids. The entities are wrapped in the wrappers to return.
   * @param entityDataType The data type of the output entity
   * @param idLinkMap The map of source id and CSResourceLinkWrapper
   * @return A list of CSResourceLinkWrapper
   */
  private List<CSResourceLinkWrapper> loadEntitiesByType(DataType entityDataType,
                                                         Map<Id, List<CSResourceLinkWrapper>> idLinkMap)
  {
    CourseEntityMapFactory mapFactory = new CourseEntityMapFactory(entityDataType);
    DbObjectMap map = mapFactory.createDbObjectMap();

    // A data type with no map yields no wrappers, so all its links are dropped.
    if (null != map)
    {
      List<CSResourceLinkWrapper> validLinks = new ArrayList<CSResourceLinkWrapper>();
      for(Object object : loadEntitiesByIds(map, idLinkMap.keySet()))
      {
        // Set the parent entity to the wrapper
        Identifiable entity = (Identifiable)object;

        // Keys come from the entities actually loaded, so only links whose parent was found are
        // returned.
        List<CSResourceLinkWrapper> linkList = idLinkMap.get(entity.getId());
        for (CSResourceLinkWrapper link : linkList)
        {
          link.setParentEntity(entity);
        }

        validLinks.addAll(linkList);
      }
      return validLinks;
    }

    return new ArrayList<CSResourceLinkWrapper>(0);
  }

  /**
   * Load all the entities for the input list of ids, in batches
   * @param map   The DbObjectMap from which entities are returned. Must not be null
   * @param ids   The collection of ids that will be loaded into the query.
   * @return A list of entities queried by the input criteria
   */
  @SuppressWarnings("unchecked")
  private List<Object> loadEntitiesByIds(DbObjectMap map, Collection<Id> ids)
  {
    if((ids != null) && (ids.size() > 0))
    {
      // Batches stay within the database's bind-parameter limit. For example, 2,500 ids with a
      // limit of 1,000 run three queries of 1,000, 1,000 and 500.
      int batchSize = BbDatabase.getDefaultInstance().getMaximumNumberOfBindingParameters();

      List<Object> results = new ArrayList<Object>();

      // A collection that is not a List, such as a map's key set, is copied into a list first.
      List<List<Id>> subLists = CollectionUtils.splitListIntoGroups(ids instanceof List 
                                                                    ? (List<Id>)ids 
                                                                    : new ArrayList<Id>(ids), 
                                                                    batchSize);

      for(List<Id> subList : subLists)
      {
        SimpleSelectQuery query = new SimpleSelectQuery(map);
        // Load by one criterion on the id column.
        Criteria criteria = query.getCriteria();
        CriterionBuilder builder = criteria.createBuilder();
        criteria.add(builder.in("id", subList.toArray()));
        // Order by id
        query.addOrderBy("id");

        getDAOSupport().execute(query);
        results.addAll(query.getResults());
      }

      return results;
    }
        
    // Null or empty ids return an empty list without querying.
    return new ArrayList<Object>();
  }

  /**
   * Deletes the CSResourceLink for the specified id, resourceId and resourceVersion
   * 
   * @param parentId
   * @param resourceId
   * @param resourceVersion
   */
  public void deleteByParentIdAndResourceId(final Id parentId, final String resourceId, final int resourceVersion)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    // Each filter is added only for a valid value, and a version of zero or less adds no version
    // filter.
    if (Id.isValidPkId(parentId))
    {
      query.addWhere("parentId", parentId);
    }
    if (StringUtil.notEmpty(resourceId))
    {
      query.addWhere("resourceId", resourceId);
    }
    if (resourceVersion > 0)
    {
      query.addWhere("resourceVersion", resourceVersion);
    }
    getDAOSupport().delete(query);
  }

  /**
   * Deletes all CSResourceLink for the specified course
   * 
   * @param courseId
   */
  public void deleteByCourseId(final Id courseId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    // The course id is used without a validity check.
    query.addWhere("courseId", courseId);
    getDAOSupport().delete(query);
  }

  /**
   * Delete all the link(s) by the parent id, whose course id is the same as the course id passed in.
   *
   * @param courseId
   * @param parentId
   */
  public void deleteByCourseIdAndParentId(Id courseId, Id parentId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

    // Nothing is deleted unless both ids are valid.
    if (Id.isValidPkId(courseId) && Id.isValidPkId(parentId))
    {
      query.addWhere("courseId", courseId);
      query.addWhere("parentId", parentId);
      getDAOSupport().delete(query);
    }
  }

  /**
   * Delete all the link(s) by the parent id passed in.
   *
   * @param parentId
   */
  public void deleteByParentId(Id parentId)
  {
    // An invalid parent id deletes nothing.
    if (Id.isValidPkId(parentId))
    {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
      query.addWhere("parentId", parentId);
      getDAOSupport().delete(query);
    }
  }
 }
