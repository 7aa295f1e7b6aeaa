/*
 * Common view of a search result that can report its location.
 */
package blackboard.cms.search;

public interface IBridelinSearchItem {
  public String getLocation();
}
