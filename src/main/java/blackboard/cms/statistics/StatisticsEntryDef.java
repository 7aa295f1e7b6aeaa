/*
 * Property names shared by all statistics entries; passId and passPrincipalId are mapped only by
 * TicketStatisticsEntry and its subclasses.
 */
package blackboard.cms.statistics;

import blackboard.data.IdentifiableDef;

public abstract interface StatisticsEntryDef extends IdentifiableDef
{

    public static final String TIMESTAMP = "timestamp";
    public static final String USER_ID = "userId";
    public static final String BRIDELIN_ID = "bridelinId";
    public static final String LOCATION = "location";
    public static final String PASS_ID = "passId";
    public static final String PASS_PRINCIPAL_ID = "passPrincipalId";

}
