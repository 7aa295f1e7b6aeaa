/*
 * Property-name constants for saved searches; each string equals the name given to the matching
 * mapping in SavedSearchDbMap.
 */
package blackboard.cms.search.impl;

import blackboard.data.BbObjectDef;

public interface SavedSearchDef extends BbObjectDef
{
    public static final String USER_ID = "UserId";
    public static final String TITLE = "Title";
    public static final String SEARCH_TYPE = "SearchType";
    public static final String SEARCH_DATA = "SearchData";
}
