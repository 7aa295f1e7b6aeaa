// Stand-in of the Bridelin storage server: a DASL search (basicsearch XML: scope, where, orderby, limit) evaluated
// against the stored entries, their live and stored properties, comments and full text.
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.search.content.ContentSearch2;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.impl.Db;
import com.bridelin.util.WebdavUtil;
import com.bridelin.util.api.ServletUtil;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DaslStatement
{
  private static final String DAV = "DAV:";
  private static final String BRIDELIN = "http://www.bridelin.com/namespaces/StorageServer";
  private static final Set<String> LIVE = new HashSet<String>(Arrays.asList("displayname", "getcontentlength",
      "getcontenttype", "creationdate", "getlastmodified", "owner", "resourcetype", "createdby", "lastmodifiedby",
      "fullpath", "xgetcontenttype"));
  private static final Set<String> COMPARISONS = new HashSet<String>(Arrays.asList("eq", "some-eq", "lt", "gt", "lte",
      "gte", "like"));
  private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      "EEE, dd MMM yyyy HH:mm:ss zzz" };

  private final String _query;
  private final Context _context;
  private final Map<String, String> _namespaces = new HashMap<String, String>();
  private final Map<String, Set<String>> _fullText = new HashMap<String, Set<String>>();
  private VirtualServer _virtualServer;

  public DaslStatement(String p_query, Context p_context)
  {
    _query = p_query;
    _context = p_context;
  }

  /**
   * Runs the search. p_applyLimit: the limit element of the search is honoured; p_readableOnly: only entries the
   * context user may read are found.
   */
  public DaslResultSet executeDaslQuery(boolean p_applyLimit, boolean p_readableOnly) throws BridelinException
  {
    Element l_root = parse();
    collectNamespaces(l_root);
    Element l_basic = child(l_root, "basicsearch");
    if (l_basic == null)
    {
      throw new StorageServerException("A DASL search needs a basicsearch element");
    }
    String l_vserver = text(child(l_root, "vserver"));
    _virtualServer = l_vserver == null ? null : VirtualServer.find(l_vserver);
    if (_virtualServer == null)
    {
      _virtualServer = _context.getVirtualServer();
    }
    Element l_scope = child(child(l_basic, "from"), "scope");
    String l_depth = text(child(l_scope, "depth"));
    int l_depthCode = l_depth == null ? WebdavUtil.DEPTH_INFINITY : WebdavUtil.getDepthCode(l_depth);

    List<FileSystemEntry> l_found = new ArrayList<FileSystemEntry>();
    Element l_condition = firstChild(child(l_basic, "where"));
    for (FileSystemEntry l_entry : candidates(scopePath(l_root, l_scope), l_depthCode, p_readableOnly))
    {
      if (l_condition == null || matches(l_condition, l_entry))
      {
        l_found.add(l_entry);
      }
    }
    sort(l_found, child(l_basic, "orderby"));

    Element l_limit = child(l_basic, "limit");
    if (!p_applyLimit || l_limit == null)
    {
      return new DaslResultSet(l_found, false);
    }
    int l_first = 1;
    int l_last = Integer.MAX_VALUE;
    Element l_range = child(l_limit, "range");
    if (l_range != null)
    {
      l_first = Math.max(1, number(text(child(l_range, "from")), 1));
      l_last = number(text(child(l_range, "to")), Integer.MAX_VALUE);
    }
    if (child(l_limit, "nresults") != null)
    {
      l_last = Math.min(l_last, l_first - 1 + number(text(child(l_limit, "nresults")), Integer.MAX_VALUE - l_first));
    }
    // rows are counted from 1; from and to are both included
    int l_from = Math.min(l_first - 1, l_found.size());
    int l_to = Math.max(l_from, Math.min(l_last, l_found.size()));
    return new DaslResultSet(new ArrayList<FileSystemEntry>(l_found.subList(l_from, l_to)), l_found.size() > l_to);
  }

  // ---- the XML

  private Element parse() throws StorageServerException
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(_query))).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new StorageServerException("Malformed DASL search: " + e.getMessage(), e);
    }
  }

  /**
   * The URI of each prefix, from the first declaration of it in the document. A declaration of a prefix as its
   * own name with a colon ("D:" for D) is left out: it names no namespace.
   */
  private void collectNamespaces(Element p_element)
  {
    NamedNodeMap l_attributes = p_element.getAttributes();
    for (int i = 0; i < l_attributes.getLength(); i++)
    {
      Attr l_attr = (Attr) l_attributes.item(i);
      String l_name = l_attr.getName();
      String l_prefix = l_name.equals("xmlns") ? "" : l_name.startsWith("xmlns:") ? l_name.substring(6) : null;
      if (l_prefix != null && !_namespaces.containsKey(l_prefix) && !l_attr.getValue().equals(l_prefix + ":"))
      {
        _namespaces.put(l_prefix, l_attr.getValue());
      }
    }
    for (Node l_node = p_element.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
    {
      if (l_node instanceof Element)
      {
        collectNamespaces((Element) l_node);
      }
    }
  }

  private static String localName(Element p_element)
  {
    String l_name = p_element.getTagName();
    return l_name.substring(l_name.indexOf(':') + 1);
  }

  /** The namespace URI of the element; null when its prefix is not declared. */
  private String namespace(Element p_element)
  {
    String l_name = p_element.getTagName();
    int l_colon = l_name.indexOf(':');
    return _namespaces.get(l_colon < 0 ? "" : l_name.substring(0, l_colon));
  }

  private static Element child(Element p_parent, String p_localName)
  {
    for (Node l_node = p_parent == null ? null : p_parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
    {
      if (l_node instanceof Element && localName((Element) l_node).equals(p_localName))
      {
        return (Element) l_node;
      }
    }
    return null;
  }

  private static Element firstChild(Element p_parent)
  {
    List<Element> l_children = children(p_parent);
    return l_children.isEmpty() ? null : l_children.get(0);
  }

  private static List<Element> children(Element p_parent)
  {
    List<Element> l_children = new ArrayList<Element>();
    for (Node l_node = p_parent == null ? null : p_parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
    {
      if (l_node instanceof Element)
      {
        l_children.add((Element) l_node);
      }
    }
    return l_children;
  }

  private static String text(Element p_element)
  {
    return p_element == null ? null : p_element.getTextContent().trim();
  }

  private static int number(String p_text, int p_default)
  {
    try
    {
      return p_text == null ? p_default : Integer.parseInt(p_text);
    }
    catch (NumberFormatException e)
    {
      return p_default;
    }
  }

  private static boolean caseInsensitive(Element p_element)
  {
    return "0".equals(p_element.getAttribute("casesensitive"));
  }

  // ---- the entries in scope

  /** The local path of the search (X:localpath), else the path of the scope's href; "/" without either. */
  private String scopePath(Element p_root, Element p_scope) throws BridelinException
  {
    String l_path = text(child(p_root, "localpath"));
    if (l_path != null && l_path.length() > 0)
    {
      return FileSystemUtil.normalize(l_path);
    }
    String l_href = text(child(p_scope, "href"));
    if (l_href == null || l_href.length() == 0)
    {
      return "/";
    }
    int l_scheme = l_href.indexOf("://");
    if (l_scheme >= 0)
    {
      int l_slash = l_href.indexOf('/', l_scheme + 3);
      l_href = l_slash < 0 ? "/" : l_href.substring(l_slash);
    }
    String l_prefix = WebApplicationManager.getWebApplicationModuleFromContextConfig(_context.getContextConfigData())
        .getWebdavServletInPrefix();
    if (l_prefix != null && l_href.startsWith(l_prefix))
    {
      l_href = l_href.substring(l_prefix.length());
    }
    return FileSystemUtil.normalize(ServletUtil.httpURISafe2String(l_href));
  }

  private List<FileSystemEntry> candidates(String p_path, int p_depth, boolean p_readableOnly) throws BridelinException
  {
    List<FileSystemEntry> l_entries = new ArrayList<FileSystemEntry>();
    FileSystemEntry l_scope = FileSystem.getEntry(_virtualServer, p_path, false, _context);
    if (l_scope != null)
    {
      l_entries.add(l_scope);
      if (p_depth != WebdavUtil.DEPTH_0 && l_scope instanceof FileSystemDirectory)
      {
        FileSystemDirectory l_dir = (FileSystemDirectory) l_scope;
        boolean l_recursive = p_depth == WebdavUtil.DEPTH_INFINITY;
        l_entries.addAll(Arrays.asList(p_readableOnly ? l_dir.getReadableDirectoryContents(l_recursive, false)
            : l_dir.getDirectoryContents(l_recursive, false)));
      }
    }
    else if (p_depth != WebdavUtil.DEPTH_0 && exists(p_path))
    {
      // a scope the user may not read: the readable entries below it are still found
      String l_prefix = p_path + "/";
      FileSystemDirectory l_root = (FileSystemDirectory) FileSystem.getEntry(_virtualServer, "/", false, _context);
      for (FileSystemEntry l_entry : l_root.getReadableDirectoryContents(true, false))
      {
        String l_name = l_entry.getName();
        if (l_name.startsWith(l_prefix)
            && (p_depth == WebdavUtil.DEPTH_INFINITY || l_name.indexOf('/', l_prefix.length()) < 0))
        {
          l_entries.add(l_entry);
        }
      }
    }
    return l_entries;
  }

  private boolean exists(String p_path) throws StorageServerException
  {
    return Db.number(((ContextImpl) _context).getConnection(),
        "SELECT COUNT(*) FROM xyf_urls WHERE virtual_server = ? AND file_name = ?", 0, _virtualServer.getName(),
        p_path) > 0;
  }

  // ---- the condition

  private boolean matches(Element p_condition, FileSystemEntry p_entry) throws BridelinException
  {
    String l_op = localName(p_condition);
    if ("and".equals(l_op))
    {
      for (Element l_child : children(p_condition))
      {
        if (!matches(l_child, p_entry))
        {
          return false;
        }
      }
      return true;
    }
    if ("or".equals(l_op))
    {
      for (Element l_child : children(p_condition))
      {
        if (matches(l_child, p_entry))
        {
          return true;
        }
      }
      return false;
    }
    if ("not".equals(l_op))
    {
      Element l_child = firstChild(p_condition);
      return l_child != null && !matches(l_child, p_entry);
    }
    if ("is-collection".equals(l_op))
    {
      return p_entry instanceof FileSystemDirectory;
    }
    if ("contains".equals(l_op))
    {
      return p_entry instanceof FileSystemFile && fullText(p_condition.getTextContent()).contains(p_entry.getEntryID());
    }
    if ("comment-contains".equals(l_op))
    {
      String l_text = p_condition.getTextContent().replace("\\\\", "\\").toLowerCase(Locale.ENGLISH);
      for (Comment l_comment : p_entry.getComments())
      {
        String l_commentText = l_comment.getCommentText();
        if (l_commentText != null && l_commentText.toLowerCase(Locale.ENGLISH).contains(l_text))
        {
          return true;
        }
      }
      return false;
    }
    Element l_prop = firstChild(child(p_condition, "prop"));
    if (l_prop == null)
    {
      throw new StorageServerException("DASL operator " + p_condition.getTagName() + " names no property");
    }
    List<Object> l_values = values(p_entry, l_prop);
    if ("is-defined".equals(l_op))
    {
      return !l_values.isEmpty();
    }
    if (!COMPARISONS.contains(l_op))
    {
      throw new StorageServerException("Unknown DASL operator " + p_condition.getTagName());
    }
    Element l_literal = child(p_condition, "literal");
    String l_literalText = l_literal == null ? "" : l_literal.getTextContent();
    boolean l_ignoreCase = caseInsensitive(p_condition);
    Pattern l_pattern = "like".equals(l_op) ? likePattern(l_literalText, l_ignoreCase) : null;
    for (Object l_value : l_values)
    {
      if (l_pattern != null)
      {
        if (l_pattern.matcher(asText(l_value)).matches())
        {
          return true;
        }
        continue;
      }
      Integer l_comparison = compare(l_value, l_literalText, l_ignoreCase);
      if (l_comparison == null)
      {
        continue;
      }
      int l_c = l_comparison.intValue();
      if ((("eq".equals(l_op) || "some-eq".equals(l_op)) && l_c == 0) || ("lt".equals(l_op) && l_c < 0)
          || ("gt".equals(l_op) && l_c > 0) || ("lte".equals(l_op) && l_c <= 0) || ("gte".equals(l_op) && l_c >= 0))
      {
        return true;
      }
    }
    return false;
  }

  /** The ids of the files whose indexed text holds the words. */
  private Set<String> fullText(String p_text) throws StorageServerException
  {
    Set<String> l_ids = _fullText.get(p_text);
    if (l_ids == null)
    {
      l_ids = contentSearch().findEntryIDs(p_text, _virtualServer.getName());
      _fullText.put(p_text, l_ids);
    }
    return l_ids;
  }

  private static ContentSearch2 contentSearch() throws StorageServerException
  {
    String l_className = Parameters.getContentSearchClass();
    if (l_className == null)
    {
      return new ContentSearch2();
    }
    try
    {
      return (ContentSearch2) Class.forName(l_className).newInstance();
    }
    catch (ReflectiveOperationException | ClassCastException e)
    {
      throw new StorageServerException("Cannot create the content search " + l_className, e);
    }
  }

  /** A DASL like pattern: % any text, _ one character, \ takes the next character as it is. */
  private static Pattern likePattern(String p_like, boolean p_ignoreCase)
  {
    StringBuilder l_regex = new StringBuilder();
    for (int i = 0; i < p_like.length(); i++)
    {
      char l_char = p_like.charAt(i);
      if (l_char == '\\' && i + 1 < p_like.length())
      {
        l_regex.append(Pattern.quote(String.valueOf(p_like.charAt(++i))));
      }
      else if (l_char == '%')
      {
        l_regex.append(".*");
      }
      else if (l_char == '_')
      {
        l_regex.append('.');
      }
      else
      {
        l_regex.append(Pattern.quote(String.valueOf(l_char)));
      }
    }
    return Pattern.compile(l_regex.toString(),
        Pattern.DOTALL | (p_ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
  }

  /** The value compared with the literal (numbers and dates by value); null when they cannot be compared. */
  private static Integer compare(Object p_value, String p_literal, boolean p_ignoreCase)
  {
    if (p_value instanceof Long)
    {
      try
      {
        return Integer.valueOf(Double.compare(((Long) p_value).doubleValue(), Double.parseDouble(p_literal.trim())));
      }
      catch (NumberFormatException e)
      {
        return null;
      }
    }
    if (p_value instanceof Date)
    {
      Date l_date = parseDate(p_literal.trim());
      return l_date == null ? null : Integer.valueOf(Long.compare(((Date) p_value).getTime(), l_date.getTime()));
    }
    String l_value = p_value.toString();
    return Integer.valueOf(p_ignoreCase ? l_value.compareToIgnoreCase(p_literal) : l_value.compareTo(p_literal));
  }

  private static Date parseDate(String p_text)
  {
    for (String l_pattern : DATE_FORMATS)
    {
      SimpleDateFormat l_format = new SimpleDateFormat(l_pattern, Locale.US);
      l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
      try
      {
        return l_format.parse(p_text);
      }
      catch (ParseException e)
      {
        // try the next form
      }
    }
    return null;
  }

  private static String asText(Object p_value)
  {
    return p_value instanceof Date ? ServletUtil.formatDateToISO8601((Date) p_value) : p_value.toString();
  }

  // ---- property values

  /** The values of the property on the entry: one for a live property, those stored for any other one. */
  private List<Object> values(FileSystemEntry p_entry, Element p_prop) throws BridelinException
  {
    String l_name = localName(p_prop);
    String l_namespace = namespace(p_prop);
    if (LIVE.contains(l_name) && (l_namespace == null || DAV.equals(l_namespace) || BRIDELIN.equals(l_namespace)))
    {
      Object l_value = liveValue(p_entry, l_name);
      return l_value == null ? Collections.emptyList() : Collections.singletonList(l_value);
    }
    if (p_entry.getFileID() == 0)
    {
      return Collections.emptyList();
    }
    String l_sql = "SELECT p.value_text FROM xyf_properties p JOIN xyf_property_definitions d "
        + "ON d.propdef_id = p.propdef_id WHERE p.file_id = ? AND d.name = ?";
    List<String> l_texts = l_namespace == null
        ? Db.texts(p_entry.getStoreContext().getConnection(), l_sql + " ORDER BY p.value_index", p_entry.getFileID(), l_name)
        : Db.texts(p_entry.getStoreContext().getConnection(), l_sql + " AND d.namespace = ? ORDER BY p.value_index",
            p_entry.getFileID(), l_name, l_namespace);
    List<Object> l_values = new ArrayList<Object>();
    for (String l_text : l_texts)
    {
      if (l_text != null)
      {
        l_values.add(l_text);
      }
    }
    return l_values;
  }

  private static Object liveValue(FileSystemEntry p_entry, String p_name) throws BridelinException
  {
    boolean l_file = p_entry instanceof FileSystemFile;
    switch (p_name)
    {
      case "displayname":
        return FileSystemUtil.getBaseName(p_entry.getName());
      case "fullpath":
        return p_entry.getName();
      case "getcontentlength":
        return Long.valueOf(l_file ? p_entry.getEntrySize() : 0);
      case "getcontenttype":
      case "xgetcontenttype":
        return l_file ? ((FileSystemFile) p_entry).getFileMimeType() : p_entry.getFileContentType();
      case "creationdate":
        return p_entry.getCreationTimestamp();
      case "getlastmodified":
        return p_entry.getLastUpdateTimestamp();
      case "owner":
        return p_entry.getEntryOwnerPrincipalID();
      case "createdby":
        return p_entry.getCreatedByPrincipalID();
      case "lastmodifiedby":
        return p_entry.getLastUpdatedByPrincipalID();
      default:
        return l_file ? "" : "collection";
    }
  }

  // ---- the order

  private void sort(List<FileSystemEntry> p_entries, Element p_orderBy) throws BridelinException
  {
    final List<Element> l_orders = children(p_orderBy);
    if (l_orders.isEmpty())
    {
      return;
    }
    final Map<FileSystemEntry, Object[]> l_keys = new HashMap<FileSystemEntry, Object[]>();
    for (FileSystemEntry l_entry : p_entries)
    {
      Object[] l_key = new Object[l_orders.size()];
      for (int i = 0; i < l_key.length; i++)
      {
        List<Object> l_values = values(l_entry, firstChild(child(l_orders.get(i), "prop")));
        l_key[i] = l_values.isEmpty() ? null : l_values.get(0);
      }
      l_keys.put(l_entry, l_key);
    }
    Collections.sort(p_entries, new Comparator<FileSystemEntry>()
    {
      public int compare(FileSystemEntry p_a, FileSystemEntry p_b)
      {
        Object[] l_a = l_keys.get(p_a);
        Object[] l_b = l_keys.get(p_b);
        for (int i = 0; i < l_a.length; i++)
        {
          Element l_order = l_orders.get(i);
          int l_c = compareKeys(l_a[i], l_b[i], caseInsensitive(l_order));
          if (l_c != 0)
          {
            return child(l_order, "descending") != null ? -l_c : l_c;
          }
        }
        return 0;
      }
    });
  }

  /** Missing values first; numbers and dates by value, text by its characters. */
  private static int compareKeys(Object p_a, Object p_b, boolean p_ignoreCase)
  {
    if (p_a == null || p_b == null)
    {
      return p_a == null ? (p_b == null ? 0 : -1) : 1;
    }
    if (p_a instanceof Long && p_b instanceof Long)
    {
      return ((Long) p_a).compareTo((Long) p_b);
    }
    if (p_a instanceof Date && p_b instanceof Date)
    {
      return Long.compare(((Date) p_a).getTime(), ((Date) p_b).getTime());
    }
    String l_a = asText(p_a);
    String l_b = asText(p_b);
    return p_ignoreCase ? l_a.compareToIgnoreCase(l_b) : l_a.compareTo(l_b);
  }
}
