/*
 * Stand-in of the course-management server's interface of things written as an XML element.
 */
package blackboard.persist;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ElementDataProducer
{
  Element marshall(Document doc, Object obj) throws PersistenceException;
}
