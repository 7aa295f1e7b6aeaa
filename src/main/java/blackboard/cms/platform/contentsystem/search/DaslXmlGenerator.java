/*
 * Builds the text of a DASL search request from a DaslQuery. getXML starts a new DOM document in
 * _doc, which every builder method uses to create nodes. It adds a searchrequest root that
 * declares all namespaces and a basicsearch holding select, an optional from, where, orderby and
 * limit. The vserver and localpath elements are added last, and the document is then serialized.
 * Criteria are turned into elements recursively: buildCriterionElement passes through
 * buildInteriorCriterionElement to the multi-value builder or the single-value builder, and these
 * nest and/or/not operator elements as needed.
 */
package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.xml.XmlUtil;

import com.bridelin.webui.BbWebuiUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generator class to build search XML documents for DASL search
 */
public final class DaslXmlGenerator
{

  /**
   * The namespace for XML
   */
  private final static String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

  /**
   * The DASL query
   */
  private final DaslQuery _query;

  /**
   * The document to build
   */
  private Document _doc;


  /**
   * Used to turn on or off NOT LIKE, LIKE, etc case sensitivity
   */
  private static final String CASE_SENSITIVITY = "casesensitive";
  /**
   * Written as the casesensitive attribute value on like-family operator elements and on order
   * elements for the attributes chosen by isCaseInsensitive.
   */
  private static final String CASE_INSENSITIVE = "0";

  private DaslXmlGenerator(DaslQuery daslQuery)
  {
    _query = daslQuery;
  }


  /**
   * Gets an instance of the generator class
   */
  public static DaslXmlGenerator getInstance(DaslQuery query)
  {
    // Each call wraps the query in a new generator; nothing is cached.
    return new DaslXmlGenerator(query);
  }

  /**
   * Gets a document representation of the search
   *
   * @return String representation of the search xml
   */
  public String getXML()
  {
    // Replaced on every getXML call, and every helper below creates nodes through it, so it must
    // exist before any element is built.
    _doc = XmlUtil.buildDocument();
    _doc.setXmlVersion("1.0");

    //create all the root element
    Element searchRequest = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.SearchRequest, _doc.getDocumentElement());

    //apply all our namespaces to the searchrequest so that we don't have to add them at the child level
    for (SearchCriterion.Namespace ns : SearchCriterion.Namespace.values())
    {
      // Declares each prefix on the root, so children can use it without redeclaring it; e.g.
      // WebdavBasic becomes xmlns:D="DAV:".
      searchRequest.setAttributeNS(XMLNS_URI, ns.getQualifiedName(), ns.getValue());
    }

    // The root is attached here explicitly, because the builder only appends to a non-null parent.
    _doc.appendChild(searchRequest);

    //setup the basic search element
    Element basicSearch = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.BasicSearch, searchRequest);
    Element selectElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Select, basicSearch);
    Element propertyElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Property, selectElement);
    // The select part always asks for the content length property and nothing else.
    buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.ContentLength, propertyElement);

    // Scope is written only when the query has a from path; the href is the full WebDAV URL and
    // depth is the SearchDepth string, e.g. "infinity".
    if (StringUtil.notEmpty(_query.getFrom()))
    {
      Element from = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.From, basicSearch);
      Element scope = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Scope, from);
      buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.HREF, UrlUtil.calculateFullUrl(BbWebuiUtil.getWebdavURL(
          _query.getFrom())), scope);
      buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Depth, _query._depth.toString(), scope);
    }

    if (CollectionUtils.notEmpty(_query._criteria))
    {
      Element where = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Where, basicSearch);
      // The where clause always opens with an and element; when not all criteria are and-ed, an or
      // element nested inside it receives every top-level criterion instead.
      Element and = buildOperatorElement(SearchCriterion.Operator.AND, where);
      /**
       * Minor optimization - don't need an or operator if we don't have to
       */
      Element container = and;
      if (!_query.getIsAllAnd())
      {
        container = buildOperatorElement(SearchCriterion.Operator.OR, and);
      }

      for (SearchCriterion criterion : _query._criteria)
      {
        buildCriterionElement(criterion, container);
      }
    }

    // Order and range are added after where, so they follow it inside basicsearch.
    getOrderByClause(basicSearch);

    buildRangeElement(basicSearch);

    //virtual server and local path for Bridelin
    buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.VirtualServer, BridelinContextUtil.getVirtualServer().getName(),
        searchRequest);
    // Uses the raw from value; buildElement skips the text node when it is empty, leaving an empty
    // localpath element.
    buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.LocalPath, _query.getFrom(), searchRequest);

    try
    {
      return XmlUtil.createStringFromDoc(_doc);
    }
    catch (Exception exc)
    {
      // Wraps any serialization exception as unchecked, so callers need no throws clause.
      throw new RuntimeException("Document generation failed", exc);
    }
  }

  /**
   * Recursively builds Searches and Junctions. Junctions are logical groupings of searches. Ex.
   * Search Junction
   * Search Junction
   * Search
   * Search
   * Search
   * 
   * @param criterion
   * @param root
   *          the root element of this branch in the tree
   */
  protected void buildCriterionElement(SearchCriterion criterion, Element root)
  {
    Element newRoot = null;
    if (criterion instanceof SearchJunctionCriterion)
    {
      SearchJunctionCriterion junction = (SearchJunctionCriterion) criterion;
      // A junction with no children produces no operator element for its branch.
      if (CollectionUtils.isEmpty(junction.getChildren()))
      {
        return;
      }

      // The junction's and/or element is appended under root, and each child recurses with it as
      // the new parent.
      if (junction.isAndConjunction())
      {
        newRoot = buildOperatorElement(SearchCriterion.Operator.AND, root);
      }
      else
      {
        newRoot = buildOperatorElement(SearchCriterion.Operator.OR, root);
      }

      for (SearchCriterion sc : junction.getChildren())
      {
        buildCriterionElement(sc, newRoot);
      }
    }

    buildInteriorCriterionElement(criterion, root);
  }

  private void buildInteriorCriterionElement(SearchCriterion criterion, Element root)
  {
    if (criterion.isMultiValued())
    {
      buildMultiValueCriterionXml(criterion, root);
    }
    else
    {
      buildSingleValueCriterionElement(criterion, root);
    }
  }

  private void buildMultiValueCriterionXml(SearchCriterion criterion, Element parent)
  {
    List<String> values = criterion.getValues();
    if (CollectionUtils.isEmpty(values))
    {
      return;
    }

    //we only need a child element if we have more than 1 value, otherwise just use the parent
    Element multiValueRoot;
    // A single value needs no grouping, e.g. ["a"] goes straight under parent, while ["a","b"]
    // with or-conjunction gets one or element with two children.
    if (values.size() == 1)
    {
      multiValueRoot = parent;
    }
    else
    {
      if (criterion.isAndConjunction())
      {
        multiValueRoot = buildOperatorElement(SearchCriterion.Operator.AND, parent);
      }
      else
      {
        multiValueRoot = buildOperatorElement(SearchCriterion.Operator.OR, parent);
      }
    }

    for (String value : criterion.getValues())
    {
      // Each value becomes a separate single-valued criterion with the same property and operator,
      // so the recursion ends in buildSingleValueCriterionElement.
      buildInteriorCriterionElement(new SearchCriterion(criterion.getName(), criterion.getNamespace(), value, criterion
          .getOperator()), multiValueRoot);
    }
  }

  private Element buildOperatorElement(SearchCriterion.Operator op)
  {
    // Creates a detached element; the caller appends it once it knows whether a not wrapper is
    // needed.
    return buildOperatorElement(op, null);
  }

  private Element buildOperatorElement(SearchCriterion.Operator op, Element parent)
  {
    Element operatorElement = buildElement(op.getNamespace(), op.getName(), null);
    //turn off case sensitive for case insensitive ops
    switch (op)
    {
      // The like-family cases fall through to break, and only they get casesensitive="0".
      case LIKE:
      case LIKE_WILDCARD:
      case IS_NOT_LIKE:
      case IS_NOT_LIKE_WILDCARD:
        operatorElement.setAttribute(CASE_SENSITIVITY, CASE_INSENSITIVE);
      default:
        break;
    }

    if (parent != null)
    {
      parent.appendChild(operatorElement);
    }

    return operatorElement;
  }

  private Element buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute att, Element parent)
  {
    return buildWebDAVAttributeElement(att, null, parent);
  }

  private Element buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute att, String value, Element parent)
  {
    Element attElement = buildElement(att.getNamespace(), att.getName(), value);
    //Append to the parent, if we have one
    if (parent != null)
    {
      parent.appendChild(attElement);
    }

    return attElement;
  }

  /**
   * Writes one operator element for one value under parent, wrapping it in not when the operator
   * is negated.
   */
  private void buildSingleValueCriterionElement(SearchCriterion criterion, Element parent)
  {
    String op = criterion.getOperator().toString();
    SearchCriterion.Operator operator = criterion.getOperator();
    String propname = criterion.getName();
    String propnamespace = criterion.getNamespace();
    String value = null;
    Element singleValueChild = null;

    // Like-family operators escape the value and then fall through into default, which also
    // handles eq, gt, lt and some-eq style operators.
    switch (operator)
    {
      // like operators get their value escaped as a DASL literal, then continue as the default
      case LIKE:
      case LIKE_WILDCARD:
      case IS_NOT_LIKE:
      case IS_NOT_LIKE_WILDCARD:
        value = escapeDaslLiteral(criterion.getValue());
      default:
        // If escaping returned an empty or null value, the raw value is used instead.
        if (StringUtil.isEmpty(value))
        {
          value = criterion.getValue();
        }

        // The lookup uses the enum constant's name, e.g. "IS_NOT_LIKE"; a negated operator is
        // placed inside a not element that is already appended to parent.
        if (SearchPropertyFactory.lookupNot(op))
        {
          singleValueChild = buildOperatorElement(SearchCriterion.Operator.NOT, parent);
        }

        // Built detached as operator > prop > property name, followed by literal, and attached
        // only at the end.
        Element defOpElement = buildOperatorElement(criterion.getOperator());
        Element defPropElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Property, defOpElement);
        buildChildNSElement(defPropElement, propnamespace, propname);
        Element literalElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Literal, defOpElement);

        String wildcard = SearchPropertyFactory.lookupWildcard(op);
        // The wildcard wraps both ends; if the lookup returns "%", "abc" becomes "%abc%", and an
        // empty string leaves the value as is.
        value = String.format("%s%s%s", wildcard, value, wildcard);
        // CDATA keeps the literal's characters unescaped in the output.
        literalElement.appendChild(_doc.createCDATASection(value));

        if (singleValueChild == null)
        {
          parent.appendChild(defOpElement);
        }
        else
        {
          singleValueChild.appendChild(defOpElement);
        }

        break;
      // Contains carries only the raw value as CDATA, with no property and no escaping.
      case CONTAINS:
        singleValueChild = buildOperatorElement(SearchCriterion.Operator.CONTAINS, parent);
        singleValueChild.appendChild(_doc.createCDATASection(criterion.getValue()));
        break;
      // Creates the not wrapper and then falls through. Both collection operators render as
      // is-collection, so IS_COLLECTION is placed inside it.
      case IS_NOT_COLLECTION:
        singleValueChild = buildOperatorElement(SearchCriterion.Operator.NOT, parent);
      case IS_COLLECTION:
        if (singleValueChild == null)
        {
          buildOperatorElement(SearchCriterion.Operator.IS_COLLECTION, parent);
        }
        else
        {
          buildOperatorElement(SearchCriterion.Operator.IS_COLLECTION, singleValueChild);
        }
        break;
      case COMMENTS_CONTAINS:
        singleValueChild = buildOperatorElement(operator, parent);
        // Unlike contains, the comment text is escaped before it becomes CDATA.
        singleValueChild.appendChild(_doc.createCDATASection(escapeDaslLiteral(criterion.getValue())));
        break;
      // Falls through in the same way; IS_NOT_DEFINED shares the is-defined element name, so
      // passing the criterion's own operator at 335 gives the same tag.
      case IS_NOT_DEFINED:
        singleValueChild = buildOperatorElement(SearchCriterion.Operator.NOT, parent);
      case IS_DEFINED:
        Element opElement = buildOperatorElement(criterion.getOperator());
        Element propElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Property, opElement);
        buildChildNSElement(propElement, propnamespace, propname);
        if (singleValueChild == null)
        {
          parent.appendChild(opElement);
        }
        else
        {
          singleValueChild.appendChild(opElement);
        }

        break;
    }

  }

  private void getOrderByClause(Element parent)
  {
    // With no sort entries, no orderby element is written at all.
    if (_query._orderMap.isEmpty())
    {
      return;
    }

    Element orderbyElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Order, parent);

    // One order element per map entry, written in the map's iteration order.
    for (final Map.Entry<SearchCriterion.Attribute, SortOrder> entry : _query._orderMap.entrySet())
    {
      Element orderElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.OrderElement, orderbyElement);
      if (isCaseInsensitive(entry.getKey()))
      {
        orderElement.setAttribute(CASE_SENSITIVITY, CASE_INSENSITIVE);
      }

      final Element propElement = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Property, orderElement);
      buildChildNSElement(propElement, entry.getKey().getNamespace(), entry.getKey().getName());

      // Any value other than DESCENDING, including null, is written as ascending.
      if (SortOrder.DESCENDING == entry.getValue())
      {
        buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.OrderDescending, orderElement);
      }
      else
      {
        buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.OrderAscending, orderElement);
      }
    }
  }

  /**
   * Only Creator, FullPath, LastModifiedBy, Name and Owner sort case-insensitively.
   */
  private boolean isCaseInsensitive(SearchCriterion.Attribute attribute)
  {
    switch (attribute)
    {
      case Creator:
      case FullPath:
      case LastModifiedBy:
      case Name:
      case Owner:
        return true;
      default:
        return false;
    }
  }

  private void buildRangeElement(Element parent)
  {
    if (!_query._range.isValid())
    {
      //the range was not set or is not valid, don't bother with it
      return;
    }

    // Writes limit > range > from/to using the query's start and end positions.
    final Element limit = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Limit, parent);
    final Element range = buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.Range, limit);
    buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.RangeBegin, String.valueOf(_query._range.startPos), range);
    buildWebDAVAttributeElement(SearchCriterion.WebDAVAttribute.RangeEnd, String.valueOf(_query._range.endPos), range);
  }

  private final Element buildElement(String namespace, String strName, String strValue)
  {
    // An empty name gives null instead of an element; buildChildNSElement guards against that.
    if (StringUtil.isEmpty(strName))
    {
      return null;
    }

    // Enum namespaces already end with a colon, e.g. "D:" plus "prop" gives "D:prop"; other
    // strings get a colon inserted.
    String elementName = namespace.endsWith(":") ? String.format("%s%s", namespace, strName) : String.format("%s:%s", namespace,
        strName);
    Element element = _doc.createElementNS(namespace, elementName);

    if (StringUtil.notEmpty(strValue))
    {
      // Control characters are replaced with spaces so the text node can be serialized; null or
      // empty values leave the element with no content.
      element.appendChild(_doc.createTextNode(XmlUtil.replaceXmlControlCharactersWithSpace(strValue)));
    }
    return element;
  }

  private final Element buildChildNSElement(Element parent, String namespace, String strName)
  {
    Element child = buildElement(namespace, strName, null);
    // The child is appended only when both it and the parent exist.
    if (child != null && parent != null)
    {
      parent.appendChild(child);
    }

    return child;
  }

  /**
   * Escapes a string so that it is a valid DASL literal
   */
  private String escapeDaslLiteral(String string)
  {
    // Null and empty strings are returned unchanged.
    if (StringUtil.isEmpty(string))
    {
      return string;
    }

    char[] chars = string.toCharArray();
    StringBuilder ret = new StringBuilder();
    for (char c : chars)
    {
      // Each backslash is doubled, e.g. a\b becomes a\\b, and all other characters are copied as
      // they are.
      if (c == '\\')
      {
        ret.append('\\');
      }

      ret.append(c);
    }

    return ret.toString();
  }

}
