/*
 * Builds and runs a SELECT on the single table described by a DbObjectMap. Callers add filter
 * conditions and sort keys by mapped property name, and may set a row limit. prepareStatement
 * writes the SQL text in one pass over the conditions and then binds their values in a second
 * pass, so the two passes must agree on how many placeholders each condition uses and in what
 * order. Conditions are joined with AND. A condition over several property names joins them with
 * OR, and a property that maps to several columns joins those columns with AND. processRow
 * unmarshalls each row with a lazily created unmarshaller and either adds it to the results or
 * hands it to a CustomResultHandler.
 */
package blackboard.cms.util;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IDbStringMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SimpleSelectQueryCS extends SelectQuery {
    /**
     * These type codes are stored in Where._type and dispatched on in both passes of
     * prepareStatement.
     */
    protected static final int WHERE_EQUALS = 1;
    protected static final int WHERE_LIKE = 2;
    protected static final int WHERE_NULL = 3;
    protected static final int WHERE_NOT_NULL = 4;
    protected static final int WHERE_DATE_BEFORE = 5;
    protected static final int WHERE_DATE_AFTER = 6;
    protected static final int WHERE_EQUALS_CI = 7;
    protected static final int WHERE_LIKE_CI = 8;
    protected static final int WHERE_NOT_EQUALS = 9;

    /**
     * Supplies the table name, the select column list and the property-to-column mappings. Every
     * name passed to the add methods must resolve through it.
     */
    protected DbObjectMap _map = null;
    /**
     * An empty alias means no alias. Otherwise the alias follows the table name and prefixes every
     * column.
     */
    protected String _strTableAlias = "";
    protected List<Where> _whereList = new ArrayList<Where>();
    protected List<OrderBy> _orderByList = new ArrayList<OrderBy>();
    /**
     * Values of zero or below mean no limit, because only positive values are applied to the
     * statement.
     */
    protected int _maxRows = -1;
    /**
     * Created on the first row and reused for all later rows.
     */
    private DbUnmarshaller _um = null;
    /**
     * When set, rows go to the handler instead of the result list.
     */
    private CustomResultHandler _handler = null;
    public SimpleSelectQueryCS(DbObjectMap map) {
        this._map = map;
    }

    public SimpleSelectQueryCS(DbObjectMap map, CustomResultHandler handler) {
        this._map = map;
        _handler = handler;
    }

    /**
     * A null alias is normalized to an empty string, because prepareStatement calls length() on it
     * directly.
     */
    public SimpleSelectQueryCS(DbObjectMap map, String strTableAlias) {
        this._map = map;
        this._strTableAlias = strTableAlias == null ? "" : strTableAlias;
    }

    public void addWhere(String strName, Object obj) {
        _whereList.add(new Where(strName, obj, WHERE_EQUALS));
    }

    /**
     * The value is lowercased here and again at bind time. On databases other than SQL Server, the
     * column is wrapped in lower().
     */
    public void addCaseInsensitiveWhere(String strName, String obj) {
        _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_EQUALS_CI));
    }

    /**
     * No escaping is applied to this value, so '%' and '_' in it act as wildcards.
     */
    public void addLikeWhere(String strName, Object obj) {
        _whereList.add(new Where(strName, obj, WHERE_LIKE));
    }

    /**
     * Builds one condition that matches if any of the named properties matches. The same value is
     * bound once for each property.
     */
    public void addLikeWhere(String[] strNames, Object obj) {
        _whereList.add(new Where(strNames, obj, WHERE_LIKE));
    }

    /**
     * At bind time, '!' and '_' in the value are escaped with '!', but '%' is not, so '%' still
     * works as a wildcard.
     */
    public void addCaseInsensitiveLikeWhere(String strName, String obj) {
        _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_LIKE_CI));
    }

    public void addCaseInsensitiveLikeWhere(String strNames[], String obj) {
        _whereList.add(new Where(strNames, obj.toLowerCase(), WHERE_LIKE_CI));
    }

    /**
     * Uses no placeholder, so the binding pass skips it.
     */
    public void addNullWhere(String strName) {
        _whereList.add(new Where(strName, null, WHERE_NULL));
    }

    public void addNotNullWhere(String strName) {
        _whereList.add(new Where(strName, null, WHERE_NOT_NULL));
    }

    public void addNotEqualsWhere(String strName, String obj) {
        _whereList.add(new Where(strName, obj, WHERE_NOT_EQUALS));
    }

    public void addNotEqualsWhere(String strName, Object obj) {
        _whereList.add(new Where(strName, obj, WHERE_NOT_EQUALS));
    }

    /**
     * Unlike addDateAfterWhere, this method stores a null date and binds it.
     */
    public void addDateBeforeWhere(String strStartDateColName, Calendar cDate) {
        _whereList.add(new Where(strStartDateColName, cDate, WHERE_DATE_BEFORE));
    }

    /**
     * A null date adds no condition at all, so the query is not filtered by it.
     */
    public void addDateAfterWhere(String strEndDateColName, Calendar cDate) {
        if (cDate != null) {
            _whereList.add(new Where(strEndDateColName, cDate, WHERE_DATE_AFTER));
        }
    }

    /**
     * Sort keys are applied in the order they are added.
     */
    public void addOrderBy(String strName, boolean bAscending) {
        _orderByList.add(new OrderBy(strName, bAscending));
    }

    public void addOrderBy(String strName) {
        _orderByList.add(new OrderBy(strName, true));
    }

    public void setMaxRows(int max) {
        _maxRows = max;
    }

    /**
     * The unmarshaller is initialized once with the container and the first row's result set,
     * which ties it to this result set.
     */
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
        if (_um == null) {
            _um = createUnmarshaller();
            _um.init(getContainer(), rst);
        }
        Object unmarshalledObject = _um.unmarshall();
        if (_handler != null) {
            _handler.processUnmarshalledObject(unmarshalledObject);
        } else {
            addResult(unmarshalledObject);
        }
    }

    protected DbUnmarshaller createUnmarshaller() {
        return new DbBbObjectMapUnmarshaller(_map, _strTableAlias);
    }

    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException {
        // -------------------------------------
        // form sql statement
        // -------------------------------------
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT " + _map.getSelectColumnListSql(_strTableAlias));
        sql.append(" FROM " + _map.getTableName() + (_strTableAlias.length() == 0 ? "" : " ") + _strTableAlias);

        if (_whereList.size() > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < _whereList.size(); i++) {
                if (i > 0)
                    sql.append(" AND ");

                Where where = _whereList.get(i);

                sql.append(" ( ");

                // Each property name becomes one OR branch inside the condition's parentheses.
                // Example: a LIKE over two single-column properties a and b gives ( a LIKE ? OR b
                // LIKE ? ).
                for (int h = 0; h < where._strNames.length; h++) {
                    Mapping mapping = _map.getMapping(where._strNames[h]);

                    // If we've got multiple possible column matches, append an
                    // or for each one after the first
                    if (h > 0)
                        sql.append(" OR ");

                    String[] aColumns = mapping.getColumns();
                    for (int j = 0; j < aColumns.length; j++) {
                        if (j > 0)
                            sql.append(" AND ");
                        // Columns are wrapped in lower() only for the two case-insensitive types.
                        // A type code not matched by any branch below gets >= ?, which covers
                        // WHERE_DATE_AFTER.
                        sql.append(buildColumnName(_strTableAlias, aColumns[j], (where._type == WHERE_EQUALS_CI || where._type == WHERE_LIKE_CI), _bbDatabase));
                        if (where._type == WHERE_EQUALS)
                            sql.append(" = ?");
                        else if (where._type == WHERE_EQUALS_CI)
                            sql.append(" = ?");
                        else if (where._type == WHERE_NOT_EQUALS)
                            sql.append(" <> ?");
                        else if (where._type == WHERE_NULL)
                            sql.append(" IS NULL");
                        else if (where._type == WHERE_NOT_NULL)
                            sql.append(" IS NOT NULL");

                        else if (where._type == WHERE_LIKE)
                            sql.append(" LIKE ?");
                        else if (where._type == WHERE_LIKE_CI) {
                            // On Oracle, national-string mappings use LIKEC. All other cases use
                            // LIKE. The '!' escape character matches the escaping done at bind
                            // time.
                            if (mapping instanceof IDbStringMapping) {
                                IDbStringMapping iDbStringMapping = (IDbStringMapping) mapping;
                                if (iDbStringMapping.isNString() && BbDatabase.getDefaultInstance().isOracle()) {
                                    sql.append(" LIKEC ? ESCAPE '!' ");
                                }
                                else
                                    sql.append(" LIKE ? ESCAPE '!' ");
                            }
                            else
                                sql.append(" LIKE ? ESCAPE '!' ");
                        }

                        else if (where._type == WHERE_DATE_BEFORE)
                            sql.append(" <=  ?");
                        else
                            sql.append(" >=  ?");
                    }
                }

                // The parentheses keep a condition's OR branches from mixing with the AND between
                // conditions.
                sql.append(" ) ");
            }
        }

        if (_orderByList.size() > 0) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < _orderByList.size(); i++) {
                if (i > 0)
                    sql.append(", ");

                OrderBy orderBy = _orderByList.get(i);
                // Sort columns are never lowercased. A multi-column mapping gives one sort key per
                // column, each with the same direction.
                Mapping mapping = _map.getMapping(orderBy._strName);

                String[] aColumns = mapping.getColumns();

                for (int j = 0; j < aColumns.length; j++) {
                    if (j > 0)
                        sql.append(", ");
                    sql.append(buildColumnName(_strTableAlias, aColumns[j], false, _bbDatabase));
                    sql.append(orderBy._bAscending ? " ASC" : " DESC");
                }
            }
        }

        PreparedStatement stmt = con.prepareStatement(sql.toString());
        if (_maxRows > 0)
            stmt.setMaxRows(_maxRows);

        // -------------------------------------
        // resolve object-property conditions
        // -------------------------------------

        if (_whereList.size() > 0) {
            // JDBC parameters are 1-based. The position advances by the count that marshall
            // returns, so a mapping that binds two values moves the next parameter from 1 to 3.
            int nStartPos = 1;
            for (int i = 0; i < _whereList.size(); i++) {
                Where where = _whereList.get(i);

                for (String name : where._strNames) {
                    Mapping mapping = _map.getMapping(name);

                    // NULL and NOT NULL conditions match no branch here and bind nothing, in line
                    // with the placeholder-free SQL written for them.
                    if (where._type == WHERE_EQUALS || where._type == WHERE_LIKE || where._type == WHERE_NOT_EQUALS) {
                        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, where._obj);
                    } else if (where._type == WHERE_EQUALS_CI) {
                        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, ((String) where._obj).toLowerCase());
                    } else if (where._type == WHERE_LIKE_CI) {
                        // '!' is doubled before '_' is escaped, so the escapes added for '_' are
                        // not doubled again. For example, "a_b!" becomes "a_b!!" and then
                        // "a!_b!!".
                        String tmp = ((String) where._obj).toLowerCase();
                        tmp = StringUtil.replace(tmp, "!", "!!"); // quote the escape character
                        tmp = StringUtil.replace(tmp, "_", "!_"); // add it in front of the one we want to escape
                        // Binds one value per property, as a national string when the mapping says
                        // so.
                        if (mapping instanceof IDbStringMapping) {
                            IDbStringMapping iDbStringMapping = (IDbStringMapping) mapping;
                            if (iDbStringMapping.isNString()) {
                                DbUtil.setNString(BbDatabase.getDefaultInstance(), stmt, nStartPos, tmp);
                            } else {
                                DbUtil.setString(stmt, nStartPos, tmp);
                            }
                        }
                        else
                            DbUtil.setString(stmt, nStartPos, tmp);
                        nStartPos++;

                    } else if (where._type == WHERE_DATE_BEFORE || where._type == WHERE_DATE_AFTER) {
                        // Each date condition binds exactly one parameter.
                        DbUtil.setCalendar(stmt, nStartPos, (Calendar) where._obj);
                        nStartPos++;
                    }
                }
            }
        }

        return stmt;
    }

    // =====================================
    // utilities.
    // =====================================

    protected static String buildColumnName(String strTableAlias, String strColumnName, boolean toLower, BbDatabase bbDb) {
        // Returns the column as [lower(][alias.]column[)]. For example, alias "t", column "title"
        // and toLower true give "lower(t.title)" on Oracle and "t.title" on SQL Server.
        StringBuilder str = new StringBuilder();

        // Lower-case the column on every database except SQL Server
        if (toLower && !bbDb.isSqlServer()) {
            str.append("lower(");
        }

        if (strTableAlias != null && strTableAlias.length() > 0) {
            str.append(strTableAlias);
            str.append(".");
        }
        str.append(strColumnName);

        // close the lower( opened above
        if (toLower && !bbDb.isSqlServer()) {
            str.append(")");
        }
        return str.toString();
    }

    /**
     * Holds one filter condition. The array constructor keeps the caller's array itself rather
     * than a copy.
     */
    protected static class Where {
        public String[] _strNames = null;
        public Object   _obj = null;
        public int      _type = WHERE_EQUALS;

        protected Where(String strName, Object obj, int type) {
            _strNames = new String[1];
            _strNames[0] = strName;

            _obj = obj;
            _type = type;
        }

        protected Where(String[] strNames, Object obj, int type) {
            _strNames = strNames;
            _obj = obj;
            _type = type;
        }
    }

    protected static class OrderBy {
        public String _strName = null;
        public boolean _bAscending = true;

        protected OrderBy(String strName, boolean bAscending) {
            _strName = strName;
            _bAscending = bAscending;
        }
    }

    /**
     * Receives each unmarshalled row. When a handler is set, the query's own result list is not
     * filled.
     */
    public interface CustomResultHandler {
        public void processUnmarshalledObject(Object unmarshalledObject);
    }
}
