package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.platform.contentsystem.search.DaslQuery;
import blackboard.cms.platform.contentsystem.search.SearchCollectionCriterion;
import blackboard.cms.platform.contentsystem.search.SearchCriterion;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.util.PermissionUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides a paged list of directory children.
 */
public class PagedDirectoryList {

  /**
   * Sort keys a caller can name. The constructor maps "name" and "icon" itself; any other string
   * must equal a constant name exactly.
   */
  public static enum SortColumn { Name, Size, LastModifiedDate, Type, FullPath };
  public static enum ResourceType { File, Collection, Any };

  private FileSystemDirectory _parent;
  private SortOrder _sortOrder;
  private SortColumn _sortColumn;
  private SearchDepth _depth;
  private ResourceType _resourceType;

  /**
   * Construct the paged directory list. 
   * @param parent The parent directory.
   * @param sortColumn The column to sort this paged list by.
   * @param sortOrder The order to sort this list. Ascending or Descending.
   * @param depth The depth to search for results. Infinity or Immediate.
   */
  public PagedDirectoryList(FileSystemDirectory parent, String sortColumn, SortOrder sortOrder, SearchDepth depth)
  {
    // A null resource type becomes Any, which adds no type filter to the query.
    this(parent, sortColumn, sortOrder, depth, null);
  }

  /**
   * Construct the paged directory list. 
   * @param parent The parent directory.
   * @param sortColumn The column to sort this paged list by.
   * @param sortOrder The order to sort this list. Ascending or Descending.
   * @param depth The depth to search for results. Infinity or Immediate.
   * @param resourceType The type of resource to filter server side.
   */
  public PagedDirectoryList(FileSystemDirectory parent, String sortColumn, SortOrder sortOrder, SearchDepth depth, ResourceType resourceType)
  {
    _parent = parent;
    // A null column sorts by Name, and the "icon" column sorts by Type.
    if(sortColumn == null || "name".equals(sortColumn))
    {
      _sortColumn = SortColumn.Name;
    }
    else if("icon".equals(sortColumn))
    {
      _sortColumn = SortColumn.Type;
    }
    else
    {
      // This is a case-sensitive match, so "Size" works but "size" throws IllegalArgumentException
      // from valueOf.
      _sortColumn = SortColumn.valueOf(sortColumn);
    }
    // A null order defaults to ascending.
    if(sortOrder == null)
    {
      _sortOrder = SortOrder.ASCENDING;
    }
    else
    {
      _sortOrder = sortOrder;
    }
    // Depth is not defaulted and goes to the query exactly as given.
    _depth = depth;
    if(resourceType != null)
    {
      _resourceType = resourceType;
    }
    else
    {
      _resourceType = ResourceType.Any;
    }
  }

  /**
   * Retrieves the paged children.
   * @param start The start of the range.
   * @param end The end of the range.
   * @param req The request.
   * @param ctx The context.
   * @return The paged results.
   * @throws PersistenceException
   */
  public PagedResults getPagedChildren(int start, int end, HttpServletRequest req, Context ctx) throws PersistenceException
  {
    // A PersistenceException reaches the caller unchanged. Any other exception is logged and the
    // method returns null.
    try
    {
      // The parent's name is used as the local path that roots the query.
      DaslQuery dasl = buildDASL(_parent.getName(), start, end);
      List<FileSystemEntry> results = DaslQuery.executeDASL(dasl, ctx);

      // The more-rows flag is read from the query after it has run.
      PagedResults pagedResults = new PagedResults(results, dasl.doMoreRowsExist());
      return pagedResults;
    }
    catch(PersistenceException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Log and return.
      LogServiceFactory.getInstance().log("Unexpected error retrieving paged children", e, LogService.Verbosity.ERROR);
      return null;
    }
  }

  /**
   * Callers pass end as start + size - 1. For example, 0 and 999 ask for 1000 rows.
   */
  private DaslQuery buildDASL(String localPath, int start, int end)
  {
    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();

    // Not files/folders ctx==local path
    scList.add(new SearchCriterion(SearchCriterion.Attribute.FullPath, localPath, SearchCriterion.Operator.IS_NOT_EQUAL));

    // Not Permissions folder
    String permFolderPath = PermissionUtil.getPermissionFolderName().toString();
    // The permission folder is excluded only when listing the root (empty path) or a path that is
    // a plain string prefix of it. Listings of other folders do not add this criterion.
    if(StringUtil.isEmpty(localPath) || permFolderPath.startsWith(localPath))
    {
      scList.add(new SearchCriterion(SearchCriterion.Attribute.FullPath, permFolderPath, SearchCriterion.Operator.IS_NOT_EQUAL));
    }

    // Not eReserve
    CollectionUtils.add(scList, CriterionSearchUtil.eReservesQuery());
    
    // Add resource type criterion if specified.
    if(_resourceType == ResourceType.Collection)
    {
      // True limits results to collections and false to non-collections. Any adds neither.
      scList.add(new SearchCollectionCriterion(true));
    }
    else if(_resourceType == ResourceType.File)
    {
      scList.add(new SearchCollectionCriterion(false));
    }

    DaslQuery dasl = new DaslQuery(localPath, scList);
    dasl.setDepth(_depth);
    // Add Order By Clause
    addOrderByClause(dasl);
    // The range is set after depth and ordering, and it selects rows from the sorted result.
    dasl.setRange( new DaslQuery.Range(start, end));

    return dasl;
  }


  private void addOrderByClause(DaslQuery dasl)
  {
    // Any order other than DESCENDING sorts ascending. The one direction applies to every
    // attribute in the clause.
    SortOrder dalSort = SortOrder.ASCENDING;
    if(_sortOrder == SortOrder.DESCENDING)
      dalSort = SortOrder.DESCENDING;

    // Putting resource type first keeps folders and files grouped. Name comes last as the
    // tie-breaker.
    if(_sortColumn == SortColumn.Type)
    {
      // If sorting by file type, include resource type (folder vs files) first and name last 
      dasl.addSortClause(dalSort, 
        SearchCriterion.Attribute.ResourceType, 
        SearchCriterion.Attribute.ContentType,
        SearchCriterion.Attribute.Name);
    }
    else if(_sortColumn == SortColumn.Name)
    {
      // If sorting by Name, include resource type first.
      dasl.addSortClause(dalSort, 
        SearchCriterion.Attribute.ResourceType, 
        SearchCriterion.Attribute.Name);
    }
    else if(_sortColumn == SortColumn.LastModifiedDate)
    {
      dasl.addSortClause(dalSort, SearchCriterion.Attribute.DateModified);
    }
    else if(_sortColumn == SortColumn.Size)
    {
      dasl.addSortClause(dalSort, SearchCriterion.Attribute.Size);
    }
    else if(_sortColumn == SortColumn.FullPath)
    {
      dasl.addSortClause(dalSort, SearchCriterion.Attribute.FullPath);
    }
  }

  /**
   * Page results, including the actual child entries and a flag indicating whether or not more rows exist. 
   *
   */
  public static class PagedResults
  {
    private List<FileSystemEntry> _resultEntries;
    private boolean _doMoreResultsExist;

    /**
     * The constructor is private, so results come only from getPagedChildren.
     */
    private PagedResults(List<FileSystemEntry> resultEntries, boolean doMoreResultsExist)
    {
      _resultEntries = resultEntries;
      _doMoreResultsExist = doMoreResultsExist;
    }

    /** 
     * @return The subset of children that fell within the specified range.
     */
    public List<FileSystemEntry> getResultEntries()
    {
      return _resultEntries;
    }

    /**
     * @return true if  there are more results, false otherwise.
     */
    public boolean doMoreResultsExist()
    {
      return _doMoreResultsExist;
    }
  }
}
