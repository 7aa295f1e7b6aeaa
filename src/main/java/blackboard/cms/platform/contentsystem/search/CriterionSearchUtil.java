/*
 * Turns a Properties map of search-form fields into a DaslQuery over the content file system and
 * runs it. searchFileSystem picks the scope folder, stores it under FROM_CRITERIA, and calls
 * fileSystemQuery. fileSystemQuery first gathers user-driven criteria: the basic name or text
 * search, advanced date, owner, size, metadata and artifact-type filters, and alignment ids. It
 * then appends filters for file type, e-reserves, area availability and recycle bin, and the
 * permission folder. Each builder returns null when its inputs are absent or don't apply, and
 * results are sorted by name ascending.
 */
package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.platform.contentsystem.data.AlignmentHelper;
import blackboard.cms.util.PermissionUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.servlet.util.DatePickerUtil;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

public class CriterionSearchUtil
{
  /**
   * Property key whose value decides whether the alignment junction requires every id; it is
   * parsed as a boolean.
   */
  public static final String SOG_OPERATOR_KEY = "alignOperator";
  /**
   * Property key holding alignment ids joined by colons, split by getSogIds.
   */
  public static final String CONCAT_SOG_ID_KEY = "concatSogIds";

  /**
   * Property key through which searchFileSystem passes the chosen scope path to fileSystemQuery.
   */
  public static final String FROM_CRITERIA = "cs.folder.search";
  public static List<FileSystemEntry> searchFileSystem(Properties properties, Context ctx) throws Exception
  {
     List<FileSystemEntry> searchResultsList = new ArrayList<FileSystemEntry>();

     // When this property holds any non-empty value, the method returns an empty list without
     // building or running a query.
     if(StringUtil.notEmpty(properties.getProperty("x-bb-collision-97c235664ff84badb77e55d6c26e4852")))
     {
       return searchResultsList;
     }

     // Defaults to the root when no target path is given.
     String pathScope = properties.getProperty("targetPath","/");

      // in embedded (non-advanced) view, search from the home directory of the current course
      NavigationManager nMgr  = ContentSystemServiceExFactory.getInstance().getNavigationManager();

      // Only the embedded, non-advanced view replaces the target path with the current course's
      // home directory; the advanced view keeps targetPath.
      if(nMgr.isEmbeddedView() && !nMgr.isAdvancedView())
        pathScope = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .getHomeDirectory(ContextManagerFactory.getInstance().getContext().getCourse());

     // Writes into the caller's Properties, so the caller sees the added key. It also means
     // fileSystemQuery's early null return cannot fire on this path.
     properties.put(CriterionSearchUtil.FROM_CRITERIA, pathScope);
     DaslQuery dasl = fileSystemQuery(properties);
     if(dasl == null)
     {
       return searchResultsList;
     }
     // Results are ordered by name ascending, after any sort clauses the query already holds.
     dasl.addSortClause(SortOrder.ASCENDING, SearchCriterion.Attribute.Name);

     return DaslQuery.executeDASL(dasl, ctx);
  }

  public static DaslQuery fileSystemQuery(Properties properties) throws Exception
  {

    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
    CollectionUtils.add(scList, basicSearchQuery(properties));
    CollectionUtils.add(scList, advancedSearchQuery(properties));
    CollectionUtils.add(scList, sogQuery(getSogIds(properties), properties.getProperty(SOG_OPERATOR_KEY)));


    // Returns null only when no user criteria were gathered and no scope was given. Both are
    // needed, because a scope alone still means "list everything under this folder".
    if(CollectionUtils.isEmpty(scList) && ! properties.containsKey(FROM_CRITERIA))
    {
      // nothing to search for, get out
      return null;
    }


    String pathScope = properties.getProperty(FROM_CRITERIA,"/");

    // getProperty returns a String, so a missing mimeType becomes a one-element array holding
    // null. getFileTypes skips that element, the list comes back empty, and fileTypeQuery returns
    // null.
    CollectionUtils.add(scList,fileTypeQuery(properties.getProperty("mimeType")));
    CollectionUtils.add(scList,eReservesQuery());
    CollectionUtils.add(scList, areaAvailabilityQuery(XmlUtil.parseBoolean(properties.getProperty("searchRecycleBin"))));
    // The scope-wide filters are added only after the emptiness check above, so they never make an
    // otherwise empty query run.
    CollectionUtils.add(scList, permissionsQuery());

    return new DaslQuery(pathScope, scList);
  }

  public static SearchCriterion dateQuery(String valueString, String dateMod, String dateOper) throws Exception
  {
    // Parses the date-picker string into a Calendar and delegates to the private overload, which
    // reads only year, month and day.
    Calendar cal = DatePickerUtil.pickerDatetimeStrToCal(valueString);
    return dateQuery(cal, dateMod, dateOper);

  }
   /**
    *  Gets mime types or bridelin document types
    * @param contentTypes
    * @return A List<String> of contentType
    */
  private static List<String> getFileTypes(String... contentTypes)
  {
    List<String> types = new ArrayList<String>();
    for(String type : contentTypes)
    {
      if(StringUtil.isEmpty(type))
      {
        continue;
      }
      try
      {
        // Type strings that name a MimeType constant expand to all of its mappings. A string that
        // does not name one makes valueOf throw, and it is then handled as a document-type name
        // below.
        MimeType mType  = MimeType.valueOf(type);
        // broader search, might find other things we don't want technically because of image/*, image/x*, etc...
        CollectionUtils.add(types, mType.getMappings());
      }
      catch(Exception exc)
      {
        if(!type.startsWith("xythosxapp"))
        {
          // Adds the document-type prefix unless it is already present, so "foo" and the
          // already-prefixed "foo" both end up as the same prefixed value.
          type = "xythosxapp/" + type;
        }
        types.add(type);
      }
    }
    return types;
  }

  public static SearchCriterion fileTypeQuery(String... contentTypes)
  {
    if(contentTypes == null || contentTypes.length == 0)
    {
      return null;
    }
    List<String> fileTypes = getFileTypes(contentTypes);

    if(CollectionUtils.isEmpty(fileTypes))
    {
      return null;
    }

    // Matches the content-type attribute with EQUALS against the whole list of types built above.
    return new SearchCriterion(SearchCriterion.Attribute.XContentType, fileTypes, SearchCriterion.Operator.EQUALS, false);
  }

  private static List<SearchCriterion> advancedSearchQuery(Properties properties) throws Exception
  {
     List<SearchCriterion> scList = new ArrayList<SearchCriterion>();

     // All five date fields must be non-empty; if any one is missing, no date criterion is added.
     // A non-numeric day, month or year makes parseInt throw NumberFormatException out of the
     // search.
     if(StringUtil.notEmpty(properties.getProperty("dateday")) && StringUtil.notEmpty(properties.getProperty("datemon")) &&
         StringUtil.notEmpty(properties.getProperty("dateyear")) &&
         StringUtil.notEmpty(properties.getProperty("datemod")) && StringUtil.notEmpty(properties.getProperty("dateoper")))
     {
        Calendar cal = Calendar.getInstance();
        // The value goes straight into Calendar.MONTH, which counts from 0, so datemon "3" selects
        // April.
        cal.set(Calendar.MONTH, Integer.parseInt(properties.getProperty("datemon")));
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(properties.getProperty("dateday")));
        cal.set(Calendar.YEAR, Integer.parseInt(properties.getProperty("dateyear")));
        scList.add(dateQuery(cal, properties.getProperty("datemod"), properties.getProperty("dateoper")));
     }

     CollectionUtils.add(scList, principalQuery(properties.getProperty("principal"), properties.getProperty("prinmod")));
     CollectionUtils.add(scList, sizeQuery(properties.getProperty("size"), properties.getProperty("sizeoper")));

     if (ContentSystemSettings.Tool.Metadata.isAvailable())
     {
       // Adds one metadata criterion per defined attribute that has a non-empty value in
       // properties under the same name; the default "" makes metadataQuery skip the rest.
       Set<AttributeDefinition> attDefList = AttributeDefinitionManagerFactory.getInstance().getDefinitions(BridelinMetadata.DATA_TYPE);

       for (AttributeDefinition attDef : attDefList)
       {
         CollectionUtils.add(scList, metadataQuery(attDef.getName(), properties.getProperty(attDef.getName(), ""), SearchCriterion.Operator.LIKE_WILDCARD));
       }
     }
     CollectionUtils.add(scList, artifactTypeQuery(properties));
     return scList;
  }

  public static SearchCriterion eReservesQuery()
  {
    // When the e-reserve area is available, nothing is filtered. Otherwise entries whose full path
    // matches the e-reserves folder name under a wildcard match are excluded.
    if(ContentSystemSettings.Area.EReserve.isAvailable())
    {
      return null;
    }
    return new SearchCriterion(SearchCriterion.Attribute.FullPath, BridelinData.getEReservesDirName(), SearchCriterion.Operator.IS_NOT_LIKE_WILDCARD);
  }

  private static SearchCriterion artifactTypeQuery(Properties properties) throws Exception
  {
    // Checks presence rather than emptiness; an empty value still reaches metadataQuery, which
    // then returns null.
    if (!properties.containsKey("artifact_type"))
    {
      return null;
    }
    return metadataQuery("artifact_type",
                         properties.getProperty("artifact_type", ""),
                         SearchCriterion.Operator.EQUALS);
  }


  private static SearchCriterion metadataQuery(String custName, String custVal, SearchCriterion.Operator op) throws Exception
  {
    if (StringUtil.isEmpty(custName) || StringUtil.isEmpty(custVal))
    {
      return null;
    }
    return new SearchMetadataCriterion(custName, custVal, op);
  }

  /**
   * Needs a filename. It groups the name match with optional content and comment searches for the
   * same text into one junction built with the flag false.
   */
  private static SearchCriterion basicSearchQuery(Properties properties) throws Exception
  {
    if(StringUtil.isEmpty(properties.getProperty("filename")))
    {
      return null;
    }

    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
    scList.add(fileNameQuery(properties));
    if(XmlUtil.parseBoolean(properties.getProperty("content")))
    {
      // Content search reuses the filename text, so a "content" search looks for the same words
      // inside documents.
      scList.add(new SearchContainsCriterion(properties.getProperty("filename")));
    }

    if(XmlUtil.parseBoolean(properties.getProperty("searchComments")))
    {
       scList.add(new SearchCommentsContainsCriterion(properties.getProperty("filename")));
    }


    return new SearchJunctionCriterion(scList,false);
  }



  private static SearchCriterion fileNameQuery(Properties properties)
  {
    if(StringUtil.isEmpty(properties.getProperty("filename")))
    {
      return null;
    }

    // With no fileoper given, the default is CONTAINS, which becomes a wildcard LIKE; any other
    // operator becomes a plain LIKE on the name.
    SearchCriterion.Operator op = SearchCriterion.Operator.findOperator(properties.getProperty("fileoper", SearchCriterion.Operator.CONTAINS.name()));

    if(op == SearchCriterion.Operator.CONTAINS)
    {
      return new SearchCriterion(SearchCriterion.Attribute.Name, properties.getProperty("filename"), SearchCriterion.Operator.LIKE_WILDCARD);
    }
    else
    {
     return new SearchCriterion(SearchCriterion.Attribute.Name, properties.getProperty("filename"), SearchCriterion.Operator.LIKE);
    }
  }

  /**
   * Example: Users with path enabled and recycle bin not allowed builds "/" + the Users TLD name +
   * formatWildcard("",0) + "/" + the recycle bin name + formatWildcard("",0), excluded with
   * IS_NOT_LIKE.
   */
  public static SearchCriterion excludePathOrRecycleBinQuery(BridelinData xData, boolean pathEnabled, boolean recycleBinAllowed)
  {
    // returns null only when the path is enabled and the recycle bin is allowed;
    // a disabled path excludes the whole area, otherwise only its recycle bin is excluded
    if(pathEnabled && recycleBinAllowed)
    {
      return null;
    }
    else if(!pathEnabled)
    {
      // The area is excluded through the wildcard form of its top-level name produced by
      // formatWildcard with argument 1.
      String path = SearchPropertyFactory.formatWildcard(xData.getTLDName(), 1);
      return new SearchCriterion(SearchCriterion.Attribute.FullPath, path, SearchCriterion.Operator.IS_NOT_LIKE);
    }
    else
    {
      StringBuilder recycleBinBuilder = new StringBuilder();
      recycleBinBuilder.append("/");

      switch (xData)
      {
        case Inst :
        {
          recycleBinBuilder.append(xData.getTLDName());
          break;
        }
        case Courses :
        case Users :
        case Orgs :
        {
          recycleBinBuilder.append(xData.getTLDName());
          recycleBinBuilder.append(SearchPropertyFactory.formatWildcard("", 0));
          break;
        }

        // E-reserves share the Library's top-level folder, so both use the Library TLD name for
        // their recycle bin.
        case Library :
        case EReserves :
        {
          recycleBinBuilder.append(BridelinData.Library.getTLDName());
          break;
        }

        default :
        // Any other area with its path enabled and recycle bin disallowed gets no exclusion.
        return null;
      }
      recycleBinBuilder.append("/").append(ContentSystemSettings.Docstore.getRecycleBinName());
      recycleBinBuilder.append(SearchPropertyFactory.formatWildcard("", 0));
      return new SearchCriterion(SearchCriterion.Attribute.FullPath, recycleBinBuilder.toString(), SearchCriterion.Operator.IS_NOT_LIKE);
    }
  }

  public static SearchCriterion areaAvailabilityQuery(boolean recycleBinAllowed)
  {

    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
    // Each area's enabled flag comes from its own setting, and the user area from
    // ContentAreaUtil.canAccessUserFolder. The same recycle-bin flag applies to every area.
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Users, ContentAreaUtil.canAccessUserFolder(), recycleBinAllowed));
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Courses, ContentSystemSettings.Area.Course.isAvailable(), recycleBinAllowed));
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Orgs, ContentSystemSettings.Area.Organization.isAvailable(), recycleBinAllowed));
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Inst, ContentSystemSettings.Area.Institution.isAvailable(), recycleBinAllowed));
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Library, ContentSystemSettings.Area.Library.isAvailable(), recycleBinAllowed));
    // Passing false for both flags always takes the disabled-path branch, so the Internal area is
    // excluded from every search.
    CollectionUtils.add(scList, excludePathOrRecycleBinQuery(BridelinData.Internal, false, false));

    // Junction built with the flag true over the area exclusions collected above.
    return new SearchJunctionCriterion(scList, true);

  }

  public static SearchCriterion permissionsQuery()
  {
    List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
    // Excludes entries whose full path equals the permission folder name, wrapped in a one-element
    // junction with the flag true.
    CollectionUtils.add(scList, new SearchCriterion(SearchCriterion.Attribute.FullPath, (PermissionUtil.getPermissionFolderName()).toString(), SearchCriterion.Operator.IS_NOT_EQUAL));
    return new SearchJunctionCriterion(scList, true);
  }

  public static SearchCriterion sizeQuery(String size, String sizeOper)
  {
    if(StringUtil.isEmpty(size) || StringUtil.isEmpty(sizeOper))
    {
      return null;
    }

    // The size text and the operator are passed through as given; findOperator maps the operator
    // string.
    SearchCriterion.Operator op = SearchCriterion.Operator.findOperator(sizeOper);
    return new SearchCriterion(SearchCriterion.Attribute.Size, size, op);
  }


  /**
   * calEnd is the start of the chosen day (00:00:00) and calNext is its end (23:59:59), despite
   * the names. Both are built in the default time zone.
   */
  private static SearchCriterion dateQuery(Calendar queryDate, String dateMod, String dateOper)  throws Exception
  {


      if (queryDate == null)
      {
          return null;
      }

      // we need the GMT since the fs API stores everything with that time zone
      // all stored dates are converted from the session date to GMT

      GregorianCalendar calEnd = new GregorianCalendar(queryDate.get(Calendar.YEAR), queryDate.get(Calendar.MONTH), queryDate.get(Calendar.DAY_OF_MONTH),
                                                                 0, 0, 0);
      GregorianCalendar calNext = new GregorianCalendar(queryDate.get(Calendar.YEAR), queryDate.get(Calendar.MONTH), queryDate.get(Calendar.DAY_OF_MONTH),
                                                                    23, 59, 59);
      //some of the operators require an extra day hence why we need 2 dates


      // now convert to GMT
      TimeZone javaTZ = TimeZone.getDefault();
      // The offset is read for the chosen date with the day of week fixed to Saturday and
      // millis-of-day 0, so it reflects daylight time on that date.
      int offset =  javaTZ.getOffset(java.util.GregorianCalendar.AD, queryDate.get(Calendar.YEAR), queryDate.get(Calendar.MONTH), queryDate.get(Calendar.DAY_OF_MONTH),
                                     Calendar.SATURDAY,0);
      // offset has millseconds, convert to minutes
      offset /= 1000;
      // Example: a +5:30 zone gives 19,800,000 ms, then 19,800 s, then 330 minutes, so both bounds
      // move back 330 minutes.
      offset /= 60;

      calEnd.add(Calendar.MINUTE, offset * -1);
      calNext.add(Calendar.MINUTE, offset * -1);

      Date date = calEnd.getTime();
      Date dateNext = calNext.getTime();

      SearchCriterion sc = null;
      SearchCriterion.Operator op = SearchCriterion.Operator.findOperator(dateOper);
      switch(op)
      {
        case EQUALS :
        {
          List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
          // for dates we need to have a whole day range on an equals.  It doesn't seem we can just use
          // the equals operator with a single date
          scList.add(new SearchCriterion(SearchCriterion.Attribute.fromName(dateMod), ServletUtil.formatDateToISO8601(date) , SearchCriterion.Operator.GREATER_THAN));
          scList.add(new SearchCriterion(SearchCriterion.Attribute.fromName(dateMod), ServletUtil.formatDateToISO8601(dateNext), SearchCriterion.Operator.LESS_THAN));
          // The EQUALS case uses strict bounds on each side, combined with the flag true: after
          // the start of the day and before its end.
          sc = new SearchJunctionCriterion(scList, true);
          break;
        }
        case GREATER_THAN :
        {
          // "After" a day means after its 23:59:59 end, so entries from the chosen day itself are
          // not matched.
          sc = new SearchCriterion(SearchCriterion.Attribute.fromName(dateMod), ServletUtil.formatDateToISO8601(dateNext) , SearchCriterion.Operator.GREATER_THAN);
          break;
        }
        case LESS_THAN :
        {
          // "Before" a day means before its 00:00:00 start, so entries from that day are not
          // matched.
          sc = new SearchCriterion(SearchCriterion.Attribute.fromName(dateMod), ServletUtil.formatDateToISO8601(date) , SearchCriterion.Operator.LESS_THAN);
          break;
        }
        default :
          // Any other operator leaves sc null, so no date criterion is added.
          break;

      }
       return sc;

    }


  private static SearchCriterion principalQuery(String principal, String prinMod)
  {
    if(StringUtil.isEmpty(principal))
    {
      return null;
    }

    try
    {
      // A match found without a location makes the method return null, so no owner criterion is
      // added.
      UserBase user = PrincipalManager.findUser(principal);
      if(user != null)
      {
        // a user found without a location is treated as an error, so don't return a search criterion
        return null;
      }

      user = PrincipalManager.findUser(principal, BridelinData.getPrincipalLocation());
      if(user == null)
      {
        return null;
      }

      // The principal ID is matched with EQUALS on the attribute named by prinMod.
      return new SearchCriterion(SearchCriterion.Attribute.fromName(prinMod), user.getPrincipalID(), SearchCriterion.Operator.EQUALS);
    }
    catch(Exception exc)
    {
     // Lookup failures become unchecked RuntimeException, not the checked exceptions the other
     // builders throw.
     throw new RuntimeException(exc);
    }


  }

  /**
   * Adds aligned unit search criteria
   * @return search criteria
   * @throws blackboard.persist.PersistenceException if an error is encountered
   */

  private static SearchCriterion sogQuery(List<String> sogIds, String isAll)  throws PersistenceException
  {
    if (CollectionUtils.isEmpty(sogIds))
    {
      return null;
    }
    // The isAll text is parsed as a boolean and used as the junction flag over the alignment
    // conditions.
    return new SearchJunctionCriterion(AlignmentHelper.buildAlignSearchWhereCondition(sogIds), XmlUtil.parseBoolean(isAll));
  }

  private static List<String> getSogIds(Properties properties)
  {

    String concatSogIds = properties.getProperty(CONCAT_SOG_ID_KEY);

    ArrayList<String> sogIds = new ArrayList<String>();

    if (StringUtil.notEmpty(concatSogIds))
    {
      // "a:b:c" yields [a, b, c]. "a::b" keeps an empty middle id, while trailing empty pieces are
      // dropped by String.split.
      String ids[] = concatSogIds.split(":");
      // Copied into an ArrayList so the result can be resized, unlike the fixed-size Arrays.asList
      // view.
      sogIds  = new ArrayList<String> (Arrays.asList(ids));
    }
    return sogIds;
  }

}
