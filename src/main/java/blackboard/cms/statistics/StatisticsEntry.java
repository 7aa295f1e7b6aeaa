/*
 * Base for every statistics record: a timestamp, an item id, a location and the acting user's key,
 * each tied to a column by annotation. Subclasses name their own table, may add columns, and
 * report their kind through getType.
 */
package blackboard.cms.statistics;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;

import java.util.Calendar;

public abstract class StatisticsEntry extends AbstractIdentifiable
{

    public Calendar getTimestamp() { return _timestamp; }

    public void setTimestamp(Calendar timestamp) { _timestamp = timestamp; }

    public String getBridelinId() { return _bridelinId; }

    /**
     * Same prefix rule as setNewBridelinId in FileOperationEntry: xid-42 is kept and 42 becomes
     * xid-42; a null val throws NullPointerException. The field is package-private, so writing it
     * directly skips the prefix.
     */
    public void setBridelinId(String val)
    {
        if ( val.startsWith("xid-") )
        {
            _bridelinId = val;
            return;
        }
        else
        {
            _bridelinId = val;
            _bridelinId = "xid-".concat(_bridelinId);
        }
    }

    public String getLocation() { return _location; }

    public void setLocation(String val) { _location = val; }

    public Id getUsersPk1() { return _usersPk1; }

    public void setUsersPk1(Id val) { _usersPk1 = val; }

    public abstract Type getType();

    public StatisticsEntry()
    { }

    @Column(
        value = "timestamp",
        def = "timestamp"
    )
    Calendar _timestamp;

    @Column(
        value = "bridelin_id",
        def = "bridelinId"
    )
    String _bridelinId;

    @Column(
        value = "location",
        def = "location"
    )
    String _location;

    /**
     * The property name is userId, matching StatisticsEntryDef.USER_ID, though the accessors are
     * getUsersPk1 and setUsersPk1.
     */
    @Column(
        value = "users_pk1",
        def = "userId"
    )
    @RefersTo(User.class)
    Id _usersPk1;

    public static enum Type
    {

        COMMENTS,
        FILE_ACCESS,
        FILE_OPERATION,
        METADATA_CHANGE,
        PERMISSIONS_MODIFICATION

    }

}
