/*
 * Adds the pass id and pass principal id columns to StatisticsEntry; the file access, file
 * operation and metadata change entries extend it, while the comment and permission entries do
 * not.
 */
package blackboard.cms.statistics;

import blackboard.persist.impl.mapping.annotation.Column;

public abstract class TicketStatisticsEntry extends StatisticsEntry
{

    public String getPassId() { return _passId; }

    public void setPassId(String val) { _passId = val; }

    public String getPassPrincipalId() { return _passPrincipalId; }

    public void setPassPrincipalId(String val) { _passPrincipalId = val; }

    @Column(
        value = "pass_id",
        def = "passId"
    )
    String _passId;

    @Column(
        value = "pass_principal_id",
        def = "passPrincipalId"
    )
    String _passPrincipalId;

    public TicketStatisticsEntry()
    { }
}
