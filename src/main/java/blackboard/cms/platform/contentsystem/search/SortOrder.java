/*
 * Names the two sort directions, ascending and descending.
 */
package blackboard.cms.platform.contentsystem.search;

public enum SortOrder
{
    ASCENDING,
    DESCENDING
}
