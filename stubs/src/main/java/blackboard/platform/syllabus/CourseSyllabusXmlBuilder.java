/*
 * Stand-in of the course-management server's syllabus XML reader/writer. The file holds
 * <syllabus><description type="HTML">...</description><requiredMaterials .../><learningObjectives .../></syllabus>,
 * each part a formatted text with its type.
 */
package blackboard.platform.syllabus;

import blackboard.base.FormattedText;
import blackboard.data.syllabus.CourseSyllabus;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CourseSyllabusXmlBuilder
{
  private static final String ROOT = "syllabus";
  private static final String DESCRIPTION = "description";
  private static final String REQUIRED_MATERIALS = "requiredMaterials";
  private static final String LEARNING_OBJECTIVES = "learningObjectives";
  private static final String TYPE = "type";

  public CourseSyllabus loadCourseSyllabus(File file) throws IOException, SAXException
  {
    Document doc = newBuilder().parse(file);
    Element root = doc.getDocumentElement();
    CourseSyllabus syllabus = new CourseSyllabus();
    syllabus.setDescription(readText(root, DESCRIPTION));
    syllabus.setRequiredMaterials(readText(root, REQUIRED_MATERIALS));
    syllabus.setLearningObjectives(readText(root, LEARNING_OBJECTIVES));
    return syllabus;
  }

  public void createXmlFile(CourseSyllabus syllabus, File file) throws IOException
  {
    Document doc = newBuilder().newDocument();
    Element root = doc.createElement(ROOT);
    doc.appendChild(root);
    writeText(doc, root, DESCRIPTION, syllabus.getDescription());
    writeText(doc, root, REQUIRED_MATERIALS, syllabus.getRequiredMaterials());
    writeText(doc, root, LEARNING_OBJECTIVES, syllabus.getLearningObjectives());
    file.getAbsoluteFile().getParentFile().mkdirs();
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(doc), new StreamResult(file));
    }
    catch (TransformerException e)
    {
      throw new IOException("Cannot write " + file, e);
    }
  }

  private static DocumentBuilder newBuilder() throws IOException
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  private static FormattedText readText(Element root, String name)
  {
    NodeList nodes = root.getElementsByTagName(name);
    if (nodes.getLength() == 0)
    {
      return null;
    }
    Element e = (Element) nodes.item(0);
    String type = e.getAttribute(TYPE);
    FormattedText.Type t = type.length() == 0 ? FormattedText.Type.DEFAULT : FormattedText.Type.fromExternalString(type);
    return new FormattedText(e.getTextContent(), t);
  }

  private static void writeText(Document doc, Element root, String name, FormattedText text)
  {
    if (text == null)
    {
      return;
    }
    Element e = doc.createElement(name);
    e.setAttribute(TYPE, text.getType().toExternalString());
    e.setTextContent(text.getText());
    root.appendChild(e);
  }
}
