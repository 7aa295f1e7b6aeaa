package blackboard.cms.platform.contentsystem.search;

/**
 * Scope depth for a DASL search.
 */
public enum SearchDepth
{
  /**
   * No recursion. Indicates that the depth is only on this file
   */
  SELF("0"),

  /**
   * Depth is 1 level deep from the scope
   */
  IMMEDIATE_CHILDREN("1"),

  /**
   * Depth is infinite
   */
  INFINITY("infinity");

  private String _depth;

  private SearchDepth(String depth)
  {
    _depth = depth;
  }

  /**
   * Returns the literal written into the depth element: INFINITY writes "infinity", and SELF
   * writes "0".
   */
  @Override
  public String toString()
  {
    return _depth;
  }
}
