/*
 * Stand-in of the course-management server's resolver component: resolves the template variables
 * @X@<key>.<method>@X@ of the keys it serves.
 */
package blackboard.util.resolver;

public interface ResolverComponent
{
  String[] getKeys();

  /** The value of the method (the part after "<key>."), or null when unknown. */
  String resolve(String method, String[] attributes);
}
