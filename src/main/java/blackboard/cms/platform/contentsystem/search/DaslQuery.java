/*
 * Holds the parts of a DASL search and runs it: a scope path, a list of SearchCriterion, an
 * ordered map of sort fields, a depth and a row range. The scoped constructors chain to the list
 * constructor. They then add a criterion that excludes the scope folder itself and, with basic
 * text, a junction of content, comment and name matches. executeDASLAndProcessResults turns the
 * query into XML through DaslXmlGenerator and runs it with a DaslStatement. It then either
 * collects the entries or streams them to a processor, and records on the query whether more rows
 * exist.
 */
package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.bridelin.FileSystemEntryProcessor;
import blackboard.persist.PersistenceException;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Builds a DASL search over the file system, covering folders as well as files,
 *  and executes it.
 */

public class DaslQuery
{
   /**
    * The caller's list is kept, not copied, so criteria added by the constructors or addCriterion
    * also appear in that list.
    */
   final List<SearchCriterion> _criteria;

   String _from = null;
   boolean _isAllAnd = true;
   /**
    * A LinkedHashMap keeps sort fields in insertion order. Adding an attribute again updates its
    * order but keeps its first position.
    */
   Map<SearchCriterion.Attribute, SortOrder> _orderMap;
   SearchDepth _depth = SearchDepth.INFINITY;
   Range _range;

   boolean _moreRowsExist;

   public DaslQuery(List<SearchCriterion> criteria)
   {
      _criteria = criteria==null ? new LinkedList<SearchCriterion>() : criteria;
      _isAllAnd = true;
      _orderMap = new LinkedHashMap<SearchCriterion.Attribute, SortOrder>();
      // (-1,-1) fails isValid, so a new query has no row window.
      _range = new Range(-1,-1);
      _moreRowsExist = false;
   }

   public DaslQuery(String from, String basicSearchString, List<SearchCriterion> criteria)
   {
      this(criteria);
      _from = from;
      if(StringUtil.notEmpty(basicSearchString))
      {
        List<SearchCriterion> basicCriteria = new ArrayList<SearchCriterion>();
        basicCriteria.add(new SearchContainsCriterion(basicSearchString));
        basicCriteria.add(new SearchCommentsContainsCriterion(basicSearchString));
        basicCriteria.add(new SearchCriterion(SearchCriterion.Attribute.Name, basicSearchString,
                                              SearchCriterion.Operator.LIKE_WILDCARD));
        // The three text matches are grouped into one junction with the flag false.
        _criteria.add(new SearchJunctionCriterion(basicCriteria, false));
      }
      // don't search the current _from
      _criteria.add(new SearchCriterion(SearchCriterion.Attribute.FullPath, from, SearchCriterion.Operator.IS_NOT_EQUAL));
   }

   public DaslQuery(String from, List<SearchCriterion> criteria)
   {
      this(from, null, criteria);
   }

   public DaslQuery(String from)
   {
      this(from, (String)null);
   }

   public DaslQuery(String from, String basicSearchString)
   {
      this(from, basicSearchString, null);
   }

   public void addCriterion(SearchCriterion ... criterion)
   {
      for(SearchCriterion c : criterion)
      {
        CollectionUtils.add(_criteria, c);
      }
   }

   /* sort fields are evaluated in the order they were added */
   public void addSortClause(SortOrder order, SearchCriterion.Attribute... sortFieldNames)
   {
      for(SearchCriterion.Attribute sortFieldName : sortFieldNames)
         _orderMap.put(sortFieldName, order);
   }

   public void setDepth(SearchDepth depth)
   {
      _depth = depth;
   }

   public boolean getIsAllAnd()
   {
      return _isAllAnd;
   }

   public void setIsAllAnd(boolean isAllAnd)
   {
      _isAllAnd = isAllAnd;
   }

   public String getFrom()
   {
      return _from;
   }

   public void setFrom(String from)
   {
      _from = from;
   }

   public void setRange(Range range)
   {
      // A null range resets to the undefined (-1,-1) window.
      _range = (range != null) ? range : new Range(-1, -1);
   }

   /* whether the last execution reported more rows than were returned */
   public boolean doMoreRowsExist()
   {
      return _moreRowsExist;
   }

   public static class Range
   {
      public static final int UNDEFINED_POS = -1;

      int startPos;
      int endPos;

      public Range (int start, int end)
      {
         startPos = start;
         endPos = end;
      }

      public boolean isValid()
      {
         // For example, (0,9) is valid, while (5,4) and (-1,-1) are not.
         return ((startPos >= 0) && (endPos >= startPos));
      }
   }

  public static List<FileSystemEntry> executeDASL(DaslQuery daslQuery, Context ctx)  throws Exception
  {
    return executeDASLAndProcessResults(daslQuery, ctx,null);
  }

   public static List<FileSystemEntry> executeDASLAndProcessResults(DaslQuery daslQuery, Context ctx, FileSystemEntryProcessor processor)  throws Exception
  {

    List<FileSystemEntry> results = new ArrayList<FileSystemEntry>();

    DaslStatement daslStatement = new DaslStatement(DaslXmlGenerator.getInstance(daslQuery).getXML(), ctx);
    try
    {
      DaslResultSet daslResult = daslStatement.executeDaslQuery(daslQuery._range != null, true);
      if(daslResult != null)
      {
         while(daslResult.nextEntry())
         {
            FileSystemEntry nextEntry = daslResult.getCurrentEntry();

            if(null == processor)
            {
              results.add(nextEntry);
            }
            else
            {
              processor.process(nextEntry);
            }

        }
        // Stored on the query object, so doMoreRowsExist reflects only the most recent execution.
        daslQuery._moreRowsExist = daslResult.doMoreRowsExist();
        daslResult = null;
      }
    }
    catch(Exception exc)
    {
      // Every failure in the loop is wrapped here, including exceptions thrown by the processor.
      throw new PersistenceException("Dasl execution failure", exc);
    }
    if(null == processor)
    {
      return results;
    }
    else
    {
      // Called once after all entries have been streamed; callers that pass a processor get null
      // back and must not use the return value.
      processor.processDirectories();
      // the entries were handed to the processor, so there is no list to return
      return null;
    }
  }
}
