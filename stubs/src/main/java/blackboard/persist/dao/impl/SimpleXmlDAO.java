/*
 * Stand-in of the course-management server's XML data access object of an annotated class.
 */
package blackboard.persist.dao.impl;

public class SimpleXmlDAO<T>
{
  public SimpleXmlDAO(Class<T> c)
  {
  }
}
