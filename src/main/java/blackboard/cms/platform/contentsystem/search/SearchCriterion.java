package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.util.CSConfig;
import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base criterion class to encapsulate and create criteria for searching.
 * 
 * Each SearchCriterion represents one tag in search xml.
 *
 */
public class SearchCriterion
{

  /**
   * Prefix for namespace declarations: namespace D is declared as xmlns:D.
   */
  private static final String XMLNS_PREFIX = "xmlns";

  /**
   * Enum for creating search xml namespaces
   *
   */
  public enum Namespace
  {
    /** Content system **/
    Alignment("CS", "http://blackboard.com/namespaces/content-system"),

    /**
     * The custom metadata namespace
     */
    Custom("C", CSConfig.getCustomMetadataNameSpace()),

    /** The metadata namespace. */
    Metadata("S", "blackboard.com"),

    /** the webdav namespace */
    WebdavBasic("D", "DAV:"),

    /** The bridelin namespace */
    WebdavExtended("X", "http://www.bridelin.com/namespaces/StorageServer"),;

    String _name;
    String _value;

    Namespace(String name, String value)
    {
      _name = name;
      _value = value;
    }

    /**
     * Returns the prefix with a colon, such as "D:", which is the form Operator, Attribute and
     * buildElement store and expect.
     */
    public String getName()
    {
      return String.format("%s:", _name);
    }


    /**
     * Gives the attribute name, such as "xmlns:D", that declares the prefix on the root element.
     */
    public String getQualifiedName()
    {
      return String.format("%s:%s", XMLNS_PREFIX, _name);
    }

    public String getValue()
    {
      return _value;
    }
  };

  /**
   * Enum class for all different operators
   *
   */
  public enum Operator
  {
    AND(Namespace.WebdavBasic, "and"),

    /**
     * Operator to search for a comment
     */
    COMMENTS_CONTAINS(Namespace.WebdavExtended, "comment-contains"),

    CONTAINS(Namespace.WebdavExtended, "contains"),

    EQUALS(Namespace.WebdavBasic, "eq"),

    GREATER_THAN(Namespace.WebdavBasic, "gt"),

    IS_COLLECTION(Namespace.WebdavBasic, "is-collection"),

    IS_DEFINED(Namespace.WebdavBasic, "is-defined"),

    /**
     * IS_NOT_* constants reuse the positive element name; the generator adds the negation as a
     * separate not element.
     */
    IS_NOT_COLLECTION(Namespace.WebdavBasic, "is-collection"),

    IS_NOT_DEFINED(Namespace.WebdavBasic, "is-defined"),

    IS_NOT_EQUAL(Namespace.WebdavBasic, "eq"),

    IS_NOT_LIKE(Namespace.WebdavBasic, "like"),

    IS_NOT_LIKE_WILDCARD(Namespace.WebdavBasic, "like"),

    LESS_THAN(Namespace.WebdavBasic, "lt"),

    LIKE(Namespace.WebdavBasic, "like"),

    LIKE_WILDCARD(Namespace.WebdavBasic, "like"),

    NOT(Namespace.WebdavBasic, "not"),

    OR(Namespace.WebdavBasic, "or"),

    /**
     * Some text in the full text index equals something
     */
    SOME_EQUAL(Namespace.WebdavExtended, "some-eq"),;

    private String _name;
    private String _namespace;

    Operator(Namespace namespace, String name)
    {
      // Stores the prefix form, such as "D:", not the namespace URI.
      _namespace = namespace.getName();
      _name = name;
    }

    public String getNamespace()
    {
      return _namespace;
    }

    public String getName()
    {
      return _name;
    }

    /**
     * Finds an operator based on the name, also accepting aliases such as equalto, on, lessthan, before, morethan and after.
     * 
     * @param name
     * @return the matching operator
     */
    public static Operator findOperator(String name)
    {
      try
      {
        // Constant names match first, case-insensitively through upper-casing; aliases are tried
        // only when that fails. Example: "before" fails valueOf("BEFORE") and maps to LESS_THAN.
        return Operator.valueOf(name.toUpperCase());
      }
      catch (RuntimeException exc)
      {
        if (StringUtil.isEqual("equalto", name) || StringUtil.isEqual("on", name))
        {
          return EQUALS;
        }
        else if (StringUtil.isEqual("lessthan", name) || StringUtil.isEqual("before", name))
        {
          return LESS_THAN;
        }
        else if (StringUtil.isEqual("morethan", name) || StringUtil.isEqual("after", name))
        {
          return GREATER_THAN;
        }

        // Any other name rethrows the original exception.
        throw exc;
      }
    }
  };

  /**
   * The WebDAV attributes that are required to build the search xml document.
   *
   */
  public enum WebDAVAttribute
  {
    /** The basic search element **/
    BasicSearch(Namespace.WebdavBasic, "basicsearch"),

    /** The content length property */
    ContentLength(Namespace.WebdavBasic, "getcontentlength"),

    /**
     * The depth of the current search (0, 1, infinity)
     * 
     * @see SearchDepth
     */
    Depth(Namespace.WebdavBasic, "depth"),

    /** the from part of a search */
    From(Namespace.WebdavBasic, "from"),

    /** The href */
    HREF(Namespace.WebdavBasic, "href"),

    /** The limit word, ie the top tag of a range search */
    Limit(Namespace.WebdavBasic, "limit"),

    /** Represents all the literal data in the document. what we are looking for */
    Literal(Namespace.WebdavBasic, "literal"),

    /** Nonstandard local path required by bridelin */
    LocalPath(Namespace.WebdavExtended, "localpath"),

    /** Container for all the order elements */
    Order(Namespace.WebdavBasic, "orderby"),

    /** Order element of hte order container */
    OrderElement(Namespace.WebdavBasic, "order"),

    /** Ascending order */
    OrderAscending(Namespace.WebdavBasic, "ascending"),

    /** Descending order */
    OrderDescending(Namespace.WebdavBasic, "descending"),

    /**
     * actually the properties we are looking for
     */
    Property(Namespace.WebdavBasic, "prop"),

    /**
     * The prefix to a range query.
     */
    Range(Namespace.WebdavExtended, "range"),

    /** The start row of the range query */
    RangeBegin(Namespace.WebdavExtended, "from"),

    /** The end row of the range query */
    RangeEnd(Namespace.WebdavExtended, "to"),

    /**
     * The scope of the current search
     */
    Scope(Namespace.WebdavBasic, "scope"),

    /** Root search element */
    SearchRequest(Namespace.WebdavBasic, "searchrequest"),

    /**
     * the select part of the search XML Doc
     */
    Select(Namespace.WebdavBasic, "select"),

    /**
     * the where tag of the search XML Doc
     */
    Where(Namespace.WebdavBasic, "where"),

    /**
     * Required virtual server for bridelin
     */
    VirtualServer(Namespace.WebdavExtended, "vserver"),;

    String _name;
    String _namespace;

    /**
     * Element names repeat across namespaces: From is D:from, while RangeBegin is X:from.
     */
    WebDAVAttribute(Namespace namespace, String name)
    {
      _name = name;
      _namespace = namespace.getName();
    }


    public String getName()
    {
      return _name;
    }

    public String getNamespace()
    {
      return _namespace;
    }
  };

  /**
   * Enum for single value attributes.
   *
   */
  public enum Attribute
  {

    Alignment(Namespace.Alignment, "sog-alignments"),

    ContentType(Namespace.WebdavBasic, "getcontenttype"),

    /** The creator of this document */
    Creator(Namespace.WebdavExtended, "createdby"),

    DateCreated(Namespace.WebdavBasic, "creationdate"),

    /** The date the item was last modified */
    DateModified(Namespace.WebdavBasic, "getlastmodified"),

    /** The full file system path to the file */
    FullPath(Namespace.WebdavExtended, "fullpath"),

    /** The last modifier of this document */
    LastModifiedBy(Namespace.WebdavExtended, "lastmodifiedby"),

    /**
     * Search for linked items to the given location. A homework submission folder in this case
     */
    LinkedByLocation(Namespace.Metadata, "linked"),

    /** The name of the item */
    Name(Namespace.WebdavBasic, "displayname"),

    /**
     * This represents the folder that contains orphaned files.
     */
    OrphanedByLocation(Namespace.Metadata, "orphanedbylocation"),

    /** The owner of the item */
    Owner(Namespace.WebdavBasic, "owner"),

    /** The type of item (collection or supported file type) */
    ResourceType(Namespace.WebdavBasic, "resourcetype"),

    /** THe size of the content for the item */
    Size(Namespace.WebdavBasic, "getcontentlength"),

    /**
     * The raw content type. Useful for searching for like getcontenttype
     * ie:application/vnd.oasis.opendocument.text
     */
    XContentType(Namespace.WebdavExtended, "xgetcontenttype");

    String _name;
    String _namespace;
    /**
     * Keys are element names, not constant names: fromName("displayname") returns Name, while
     * fromName("Name") returns null. The aliases are put after the names, so an alias equal to a
     * name would replace it.
     */
    private static final Map<String, Attribute> attMap = Collections.unmodifiableMap(new HashMap<String, Attribute>()
    {

      private static final long serialVersionUID = 1L;

      {
        for (Attribute att : Attribute.values())
        {
          put(att.getName(), att);
        }

        put("creation", DateCreated);
        put("lastmod", DateModified);
        put("lastmodby", LastModifiedBy);
        put("creator", Creator);
      }
    });

    Attribute(Namespace namespace, String name)
    {
      _name = name;
      _namespace = namespace.getName();
    }

    public String getName()
    {
      return _name;
    }

    public String getNamespace()
    {
      return _namespace;
    }

    /**
     * Retrieves the Attribute from the string name
     * 
     * @param name
     * @return the matching attribute, or null
     */
    public static Attribute fromName(String name)
    {
      // Returns null for unknown names.
      return attMap.get(name);
    }
  };

  private String _name;
  private String _namespace;
  private String _value;
  private Operator _operator;
  private boolean _isMultiValued;
  private boolean _isAndConjunction;
  private List<String> _values;

  /**
   * Constructs a SearchCriterion instance
   * 
   * @param att
   * @param value
   * @param operator
   */
  public SearchCriterion(Attribute att, String value, Operator operator)
  {
    // A null attribute leaves name and namespace null. The generator's contains, comment-contains
    // and collection branches never read them.
    if (att != null)
    {
      _name = att.getName();
      _namespace = att.getNamespace();
    }
    _value = value;
    _operator = operator;
    _isMultiValued = false;
    _isAndConjunction = false;
  }

  /**
   * Constructor with where the property to search for has been pre-escaped. At this point you should really consider using a
   * strong-typed subclass
   * 
   * @param name
   *          must follow XML guidelines
   * @param namespace
   *          the namespace for the name of the property fully qualified
   * @param value
   * @param operator
   */
  protected SearchCriterion(String name, String namespace, String value, Operator operator)
  {
    // Nothing is checked; name and namespace go into the XML as given.
    _name = name;
    _namespace = namespace;
    _value = value;
    _operator = operator;
    _isMultiValued = false;
    _isAndConjunction = false;
  }

  /**
   * Constructs a SearchCriterion instance, with boolean expression toggle
   * 
   * @param att
   * @param values
   * @param operator
   * @param isAndConjunction
   *          true to use and conjunction, false to use or
   */
  public SearchCriterion(Attribute att, List<String> values, Operator operator, boolean isAndConjunction)
  {
    if (att != null)
    {
      _name = att.getName();
      _namespace = att.getNamespace();
    }
    // Multi-valued criteria carry only values. The list is kept as passed, not copied, so later
    // changes to it show up at generation time; a null or empty list produces no XML.
    _value = null;
    _isMultiValued = true;
    _isAndConjunction = isAndConjunction;
    _values = values;
    _operator = operator;
  }

  /**
   * Constructs a SearchCriterion instance, defaults to and conjunction
   * 
   * @param att
   * @param values
   * @param operator
   */
  public SearchCriterion(Attribute att, List<String> values, Operator operator)
  {
    // Defaults to and between values.
    this(att, values, operator, true);
  }

  public String getName()
  {
    return _name;
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public String getValue()
  {
    return _value;
  }

  public Operator getOperator()
  {
    return _operator;
  }

  public boolean isMultiValued()
  {
    return _isMultiValued;
  }

  public boolean isAndConjunction()
  {
    return _isAndConjunction;
  }

  public List<String> getValues()
  {
    return _values;
  }
}
