package blackboard.cms.platform.contentsystem.search;

import blackboard.util.StringUtil;

import java.util.BitSet;

/**
 * Helpers that read operation strings and build LIKE patterns.
 */
public class SearchPropertyFactory
{
    /** Bitfield constant representing the left side of the wildcard */
    public static final int LEFT = 0;
    /** Bitfield constant representing the right side of the wildcard */
    public static final int RIGHT = 1;

    /**
     * Checks the operation string passed to see if it contains the word "NOT"
     * @param op The operation string to check
     * @return True if operation is identified as a "NOT", false otherwise
     */
    public static boolean lookupNot(final String op)
    {
        // Empty input is never treated as a NOT.
        if (StringUtil.isEmpty(op))
            return false;

        // Case-sensitive substring test. "NOT_LIKE" gives true, "not_like" gives false.
        return op.indexOf("NOT") >= 0;
    }

    /**
     * @param value The value to wrap
     * @param flags A zero or more of LEFT and RIGHT to specify which side of the wildcard to wrap. Must not be null.
     * @return The wildcard formatted string with wildcards inserted as specified by flags
     */
    public static String formatWildcard(final String value, final int... flags)
    {
        // LEFT and RIGHT are bit indexes, not masks. Duplicate flags do nothing and other
        // non-negative values are ignored. With no flags the value is returned unchanged. For
        // example, ("abc", LEFT, RIGHT) gives "%abc%".
        final BitSet bs = new BitSet();
        for (final int flag : flags)
            bs.set(flag);
        final StringBuilder sb = new StringBuilder();
        if (bs.get(LEFT))
            sb.append("%");
        sb.append(value);
        if (bs.get(RIGHT))
            sb.append("%");
        return sb.toString();
    }

    /**
     * Checks the operation string passed to see if it contains the word "WILD"
     * @param op The operation string to check
     * @return Either a percentage sign or an empty string
     */
    public static String lookupWildcard(final String op)
    {
        if (StringUtil.isEmpty(op))
            return "";

        String wild = "";
        // Case-sensitive substring test, so "wild" does not match.
        if(op.indexOf("WILD") >= 0)
            wild = "%";
        return wild;
    }
}
