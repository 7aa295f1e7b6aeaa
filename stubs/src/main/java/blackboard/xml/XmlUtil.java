/*
 * Stand-in of the course-management server's XML helpers (DOM, namespace aware).
 */
package blackboard.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil
{
  /** A new empty document. */
  public static Document buildDocument()
  {
    return newBuilder().newDocument();
  }

  public static Document createDocFromInputStream(InputStream in) throws IOException, SAXException
  {
    return newBuilder().parse(in);
  }

  /** A new element (not yet appended anywhere) with the text value, when not null. */
  public static Element buildElement(Document doc, String name, String value)
  {
    Element e = doc.createElement(name);
    if (value != null)
    {
      e.appendChild(doc.createTextNode(value));
    }
    return e;
  }

  /** A new element with the text value, appended to the parent. */
  public static Element buildChildElement(Document doc, Element parent, String name, String value)
  {
    Element e = buildElement(doc, name, value);
    parent.appendChild(e);
    return e;
  }

  /** A new value element (<NAME>value</NAME>) appended to the parent; read back with getValueElementValue. */
  public static Element buildChildValueElement(Document doc, Element parent, String name, String value)
  {
    return buildChildElement(doc, parent, name, value);
  }

  public static String getValueElementValue(Element element)
  {
    return getElementValue(element);
  }

  /** The text of the element (null for a null element). */
  public static String getElementValue(Element element)
  {
    return element == null ? null : element.getTextContent();
  }

  /** The text of the first element of the name below the element, or null. */
  public static String getElementValue(Element element, String name)
  {
    return getElementValue(getFirstNamedElement(element, name));
  }

  /** The first child element of the name; else the first such element deeper down; else null. */
  public static Element getFirstNamedElement(Element element, String name)
  {
    if (element == null)
    {
      return null;
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && name.equals(nodeName(n)))
      {
        return (Element) n;
      }
    }
    NodeList list = element.getElementsByTagName(name);
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }

  /** True for "true", "yes", "y", "on" and "1" (any case). */
  public static boolean parseBoolean(String value)
  {
    return parseBoolean(value, false);
  }

  public static boolean parseBoolean(String value, boolean defaultValue)
  {
    if (value == null || value.trim().length() == 0)
    {
      return defaultValue;
    }
    String v = value.trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("y") || v.equals("on") || v.equals("1");
  }

  /** The text with the characters that XML 1.0 does not allow replaced by spaces. */
  public static String replaceXmlControlCharactersWithSpace(String text)
  {
    if (text == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      sb.append(c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c == 0xFFFE || c == 0xFFFF ? ' ' : c);
    }
    return sb.toString();
  }

  public static String createStringFromDoc(Document doc) throws TransformerException
  {
    StringWriter out = new StringWriter();
    write(doc, new StreamResult(out));
    return out.toString();
  }

  /** Writes the document as a UTF-8 file. */
  public static void createFileFromDoc(String path, Document doc) throws TransformerException
  {
    write(doc, new StreamResult(new File(path)));
  }

  private static void write(Document doc, Result result) throws TransformerException
  {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), result);
  }

  private static String nodeName(Node n)
  {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  private static DocumentBuilder newBuilder()
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
