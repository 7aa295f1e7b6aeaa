/*
 * Stand-in of the course-management server's interface of things read from an XML element.
 */
package blackboard.persist;

import org.w3c.dom.Element;

public interface ElementDataConsumer
{
  Object unmarshall(Element element) throws PersistenceException;
}
