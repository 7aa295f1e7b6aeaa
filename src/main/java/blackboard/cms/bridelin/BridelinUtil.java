package blackboard.cms.bridelin;

import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.bridelin.impl.BlackboardPrincipalMgr;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.servlet.util.FormFileInputUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.properties.api.DuplicatePropertyDefinitionException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains utility methods for working with Bridelin Storage Server.
 */
public class BridelinUtil {
    /** Pattern for e-reserves entries in course contents. */
    private static Pattern E_RESERVES_ENTRY_PATTERN;

    /** Flag indicating whether user can pick for another user */
    public static final int CAN_NOT_PICK = 0;

    /** Flag indicating whether user can pick for another user if permission set */
    public static final int CAN_PICK_WITH_PERMISSIONS_CHANGE = 1;

    /*** Flag indicating user can pick for another user */
    public static final int CAN_PICK = 2;

    // bridelin path name length limit
    // with conservative estimate taking into account web server dir
    public static final int MAX_BRIDELIN_PATH_LENGTH = 400;

    /**
     * These charset names are passed as strings, which is why the conversion methods declare
     * UnsupportedEncodingException.
     */
    private static final String ISO_8859_1 = "ISO-8859-1";
    private static final String UTF_8 = "UTF-8";

    /**
     * Returns the display name for a given principal with the Bridelin principal
     * manager name appended if the user was provisioned through a principal
     * manager other than the Blackboard principal manager.
     * @param principal the Bridelin principal
     * @param displayName the display name of the user
     * @return the display name for a given principal with the Bridelin principal
     *         manager name appended
     * @throws BridelinException on error
     */
    public static String getDisplayNameWithPrincipalManagerInfo(Principal principal, String displayName) throws BridelinException
    {
        BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("cs_common");
        // Only PrincipalBase principals carry a manager name. Other principals always get the
        // plain display name.
        if (principal instanceof PrincipalBase) {
            String name = ((PrincipalBase)principal).getPrincipalImplName();
            if (!(BlackboardPrincipalMgr.class.getName().equals(name) ||
                 (BridelinCorePrincipalManager.class.getName().equals(name))))
                return commonBundle.getString("NonBlackboardPrincipalManagerUserFormattedDisplayName",
                                              displayName);
        }
        return displayName;
    }

    /**
     * Determines whether or not the given file system entry is an xapp.
     * @param entry the file system entry to check
     * @return true if the file system entry is an xapp
     */
    public static boolean isXapp(FileSystemEntry entry) throws BridelinException
    {
        // A null entry is not an xapp. Otherwise the entry must be a directory whose content type
        // starts with the xapp prefix.
        if (null == entry) return false;
        String contentType = entry.getFileContentType();
        return entry instanceof FileSystemDirectory &&
               contentType != null &&
               contentType.startsWith("xythosxapp/");
    }

    /**
     * Returns the status of whether the given principal can choose a content item
     * @param p_context  Current user's authenication context
     * @param p_FSE      File system entry to check
     * @param p_pickerPrincipalID  PrincipalID of user who is trying to pick
     * @return Status of whether the given principal can choose a content item
     * @see BridelinUtil#CAN_NOT_PICK
     * @see BridelinUtil#CAN_PICK_WITH_PERMISSIONS_CHANGE
     * @see BridelinUtil#CAN_PICK
     */
    public static int pickerCanChooseFileSystemEntry(Context p_context,
                                              FileSystemEntry p_FSE,
                                              String p_pickerPrincipalID) throws BridelinException
    {
        // The entry must not be null. When the content area is disabled, nobody can pick the
        // entry, whatever its permissions.
        if (!ContentAreaUtil.isContentAreaEnabled(p_FSE.getName())) {
            return CAN_NOT_PICK;
        }
        // Can the current user read this file?
        boolean canPick = p_context.isEntryReadable(p_FSE);

        // When there is no picker and the caller can read the entry, it can be picked immediately.
        if (canPick && StringUtil.isEmpty(p_pickerPrincipalID)) {
            return CAN_PICK;
        }
        // This is evaluated with the caller's own rights, before the override below.
        boolean isEntryPermissionable = p_context.isEntryPermissionable(p_FSE);

        try {
            // The finally block restores the security manager even if the lookup or an access
            // check throws.
            BridelinContextUtil.overrideSecurityManager(p_context);
            // Looks the entry up again by name while the security manager is overridden, so its
            // access control entries can be read whatever the caller's own rights are.
            FileSystemEntry adminFSE = FileSystem.findEntry(BridelinData.getVirtualServer(), p_FSE.getName(), false, p_context);

            AccessControlEntry aceAuthedUsers = adminFSE.getAccessControlEntry("AUTHENTICATED@PUBLIC");
            AccessControlEntry aceAllUsers = adminFSE.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");

            // The public picker needs public read access or must own the entry. Any other picker,
            // including an empty one, is checked against authenticated-user read access or
            // ownership.
            if (StringUtil.isEqual(p_pickerPrincipalID, "ALL_PRINCIPALS@PUBLIC")) {
                canPick = aceAllUsers.isReadable() ||
                          p_pickerPrincipalID.equals(adminFSE.getEntryOwnerPrincipalID());
            }
            else {
                canPick = (aceAuthedUsers.isReadable() ||
                           StringUtil.isEqual(p_pickerPrincipalID, adminFSE.getEntryOwnerPrincipalID()));
            }
            // if user can pick and no one else to pick for then return true
            if (canPick) {
                // Reached with an empty picker only when the caller could not read the entry but
                // authenticated read or ownership allows it. A named picker with that access gets
                // the permissions-change status.
                return StringUtil.isEmpty(p_pickerPrincipalID) ? CAN_PICK : CAN_PICK_WITH_PERMISSIONS_CHANGE;
            }
            // if user not picking for anyone we're pretty much done here
            if (StringUtil.isEmpty(p_pickerPrincipalID)) {
                return CAN_NOT_PICK;
            }
            // The picker's own entry is consulted only after public and authenticated access have
            // both failed.
            AccessControlEntry acePickerPrincipalId = adminFSE.getAccessControlEntry(p_pickerPrincipalID);

            // if picker principle has permission then return true
            if (acePickerPrincipalId.isReadable()) {
                return CAN_PICK;
            }
            // if use can't change permissions return false
            if (!isEntryPermissionable) {
                // When the caller cannot change permissions, a picker who lacks read access cannot
                // be granted it.
                return CAN_NOT_PICK;
            }
            // if picker principle can be given permission and it would by giving them they can see it
            return CAN_PICK_WITH_PERMISSIONS_CHANGE;
        }
        finally {
            BridelinContextUtil.restoreSecurityManager(p_context);
        }
    }

    /**
     * Removes any extra, unnecessary slashes in the path. Example: "/some//path///name"
     * becomes "/some/path/name".
     * @param filePath a path on a file system
     * @return the file path with extraneous slashes removed
     */
    public static String removeExtraSlashes(String filePath)
    {

        StringBuilder reducedPath = new StringBuilder();
        // Null, empty and "/" all give "/".
        if (StringUtil.isEmpty(filePath) || filePath.equals("/")) {
            return "/";
        }

        // We use this to surmise whether or not we've already append
        // a slash onto the string, so we can be sure not to append
        // another one.
        boolean firstSlash = true;
        for (int i = 0; i < filePath.length(); i++) {
            char c = filePath.charAt(i);
            if ('/' == c) {
                // firstSlash is true when the previous character was not a slash, so only the
                // first slash of each run is kept.
                if (firstSlash) {
                    reducedPath.append(c);
                    firstSlash = false;
                }
            }
            else {
                reducedPath.append(c);
                firstSlash = true;
            }
        }
        // check to see if name ends in slash and remove
        while (reducedPath.length() > 0 && reducedPath.charAt(reducedPath.length() - 1) == '/') {
            reducedPath.deleteCharAt(reducedPath.length() - 1);
        }
        String result = reducedPath.toString();
        // An input made only of slashes, such as "///", is reduced to "" here and so returns "/".
        return StringUtil.notEmpty(result) ? result : "/";
    }

    /**
     * URL encode the input string. Use underscore for spaces instead of plus
     * signs when possible.
     *
     * @param str the string to be URL encoded
     * @return the encoded string
     */
    public static String urlEncode(String str)
    {
        return URLUTF8Encoder.encode(str,
                                     URLUTF8Encoder.Option.ALTERNATE_SPACE,
                                     URLUTF8Encoder.Option.SKIP_SLASH);
    }

    /**
     * URL decode the input string. Convert underscores to spaces.
     *
     * @param str the string to be URL decoded
     * @return the decoded string, or the input string if it is empty
     */
    public static String urlDecode(String str)
    {
        // Null and empty input are returned unchanged instead of being decoded.
        if (StringUtil.isEmpty(str)) return str;
        return URLUTF8Encoder.decode(str);
    }

    /**
     * Convert the given Latin-1 (iso-8859-1) encoded String to UTF-8 byte[]
     * which can then be used to create a new String using UTF-8 encoding.
     * 
     * @param str the Latin-1 input to convert
     * @return the UTF-8 conversion of the input String
     */
    public static String latin1ToUTF8(
        final String str) throws UnsupportedEncodingException {
        // Reinterprets the bytes rather than transcoding characters. For example, "Ã©" gives the
        // Latin-1 bytes C3 A9, which read as UTF-8 become "é". A null input throws.
        return new String(str.getBytes(ISO_8859_1), UTF_8);
    }

    /**
     * Convert the given UTF-8 encoded String to Latin-1 (iso-8859-1) byte[]
     * which can then be used to create a new String using Latin-1 encoding.
     * 
     * @param str the UTF-8 input to convert
     * @return the Latin-1 conversion of the input String
     */
    public static String utf8ToLatin1(
        final String str) throws UnsupportedEncodingException {
        // The inverse reinterpretation: "é" encodes to the UTF-8 bytes C3 A9, which read as
        // Latin-1 become "Ã©".
        return new String(str.getBytes(UTF_8), ISO_8859_1);
    }

    /**
     * Returns true if the file system entry is authenticated readable by the
     *         current user.
     * @param ctx the context of the user checking the permissions to see if the entry
     *            is authenticated readable
     * @param fse the file system entry to check
     * @return boolean true if the file system entry is authenticated readable by the
     *         current user.
     */

    public static boolean isAuthenticatedReadable(Context ctx, FileSystemEntry fse) throws Exception {
        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);
            // A missing entry or any exception during the check gives false. The finally block
            // restores the security manager on every path.
            AccessControlEntry aceAuth = fse.getAccessControlEntry("AUTHENTICATED@PUBLIC");
            return (aceAuth != null && aceAuth.isReadable());
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    /**
     * Gets a Bridelin property from the specified file system entry.
     * @param namespace the Bridelin namespace of the property definition
     * @param key the property name
     * @param fse the file system entry
     * @param ctx the context of the user attempting to access the property
     * @return the Bridelin property from the specified file system entry
     * @throws BridelinException
     */
    public static Property getBridelinProperty(
        String namespace, String key, FileSystemEntry fse, Context ctx)
        throws BridelinException
    {
        PropertyDefinition propDef =
            PropertyDefinitionManager.findPropertyDefinition(namespace, key, ctx);
        // No recursion, so only a property set on this entry itself is returned.
        return fse.getProperty(propDef, false /* _recurse */, ctx);
    }

    /**
     * Sets a String Bridelin property on a FileSystemEntry. If the property does not
     * exist it will be created.
     * @param namespace the namespace of the property
     * @param key the key of the property
     * @param value the String value of the property
     * @param fse the FileSystemEntry to set this property on
     * @param ctx the context to set this property in
     * @throws BridelinException
     */
    public static void setBridelinProperty(String namespace, String key,
                                         String value, FileSystemEntry fse,
                                         Context ctx) throws BridelinException
    {
        Property prop = BridelinUtil.getBridelinProperty(namespace, key, fse, ctx);

        if (prop != null) {
            // The property is written only when the stored value differs, so setting the same
            // value twice does no update.
            if (!StringUtil.isEqual(prop.getValue(), value)) {
                prop.setPropertyValue(value, true, ctx);
            }
        }
        else {
            // A null or empty value creates nothing, because the create method ignores it.
            BridelinUtil.createBridelinProperty(namespace, key, value, fse, ctx, false);
        }
    }

    /**
     * Sets a Boolean Bridelin property on a FileSystemEntry. If the property does not
     * exist it will be created.
     * @param namespace the namespace of the property
     * @param key the key of the property
     * @param value the Boolean value of the property
     * @param fse the FileSystemEntry to set this property on
     * @param ctx the context to set this property in
     */
    public static void setBridelinProperty(String namespace,
                                         String key, Boolean value,
                                         FileSystemEntry fse, Context ctx)
                       throws BridelinException
    {
        Property prop = getBridelinProperty(namespace, key, fse, ctx);

        if (prop != null) {
            // The value must not be null. It is compared and stored in its string form, "true" or
            // "false".
            if (!StringUtil.isEqual(prop.getValue(), value.toString())) {
                prop.setPropertyValue(value.toString(), true, ctx);
            }
        }
        else {
            createBridelinProperty(namespace, key, value, fse, ctx, false);
        }
    }

    public static String getTargetPathProperty(HttpServletRequest req) {
        // Prefers the form-file-input name for the parameter and falls back to the plain
        // "targetPath" parameter. The result is null when neither is present.
        String targetPath = req.getParameter(
                FormFileInputUtil.getFilePathParameterName("targetPath"));
        if (StringUtil.isEmpty(targetPath)) {
            targetPath = req.getParameter("targetPath");
        }
        
        return targetPath;
    }

    public static void createBridelinProperty(String namespace, String key,
                                            String value, FileSystemEntry fse,
                                            Context ctx)
        throws BridelinException
    {
        createBridelinProperty(namespace, key, value, fse, ctx, false);
    }

    public static void createBridelinProperty(String namespace, String key,
                                            String value, FileSystemEntry fse,
                                            Context ctx, boolean indexed)
        throws BridelinException
    {
        // An empty key or value is a no-op: no definition is created and nothing is stored.
        if (StringUtil.notEmpty(key) && StringUtil.notEmpty(value))
        {
            PropertyDefinition propDef =
                PropertyDefinitionManager.findPropertyDefinition(namespace,
                    key, ctx);

            if (null == propDef)
            {
                try
                {
                    Context adminCtx = null;
                    try
                    {
                        // The definition is created in a separate admin context that is committed
                        // on its own, independent of the caller's context.
                        adminCtx =
                            AdminUtil.getContextForAdmin("createBridelinProperty()");

                        propDef =
                            PropertyDefinitionManager.createPropertyDefinition(
                            namespace, key, 1 /*string type*/,
                            false /*_indexed*/, true /*_public*/,
                            true /*_writable*/, true /*_deleteable*/,
                            false /*_computed*/, indexed /*_catalog*/,
                            key /*_qualifiedname*/, adminCtx);

                        adminCtx.commitContext();
                        // Clearing the reference after commit keeps the finally block from rolling
                        // back. Any failure before commit rolls the admin context back.
                        adminCtx = null;
                    }
                    finally
                    {
                        if (adminCtx != null)
                        {
                            adminCtx.rollbackContext();
                        }
                    }
                }
                catch (DuplicatePropertyDefinitionException dfe)
                {
                    // Another thread or request created the same definition first, so it is read
                    // again under the caller's context.
                    propDef =
                        PropertyDefinitionManager.findPropertyDefinition(
                        namespace, key, ctx);
                }
            }
            // Adds a value rather than replacing one. The setter above updates an existing
            // property instead.
            fse.addStringProperty(propDef, value, false /*_recurse*/, ctx);
        }
    }

    public static void createBridelinProperty(String namespace, String key,
                                            Calendar value, FileSystemEntry fse,
                                            Context ctx)
                        throws BridelinException
    {
        createBridelinProperty(namespace, key, value, fse, ctx, false);
    }

    public static void createBridelinProperty(String namespace, String key,
                                            Calendar value, FileSystemEntry fse,
                                            Context ctx, boolean indexed)
                        throws BridelinException
    {
        // Unlike the string overload, there is no empty check here. The value must not be null; it
        // is read only after the definition exists.
        PropertyDefinition propDef =
            PropertyDefinitionManager.findPropertyDefinition( namespace, key, ctx);
        if (null == propDef) {
            try
            {
                Context adminCtx = null;
                try
                {
                    adminCtx = AdminUtil.getContextForAdmin("createBridelinProperty()");
                    propDef =
                        PropertyDefinitionManager.createPropertyDefinition(
                        namespace,
                        key,
                        5 /*timestamp type*/,
                        false /*_indexed*/,
                        true /*_public*/,
                        true /*_writable*/,
                        true /*_deleteable*/,
                        false /*_computed*/,
                        indexed /*_catalog*/,
                        key /*_qualifiedname*/,
                        adminCtx);

                    adminCtx.commitContext();
                    adminCtx = null;
                }
                finally
                {
                    if (adminCtx != null)
                    {
                        adminCtx.rollbackContext();
                    }
                }
            }
            catch (DuplicatePropertyDefinitionException dfe)
            {
                propDef = PropertyDefinitionManager.findPropertyDefinition(
                                                        namespace, key, ctx);
            }
        }
        fse.addTimestampProperty(propDef,
                                 new Timestamp(value.getTimeInMillis()),
                                 false /*_recurse*/,
                                 ctx);
    }

    public static void createBridelinProperty(String namespace, String key,
                                            Boolean value, FileSystemEntry fse,
                                            Context ctx)
          throws BridelinException
    {
        createBridelinProperty(namespace, key, value, fse, ctx, false);
    }

    public static void createBridelinProperty(String namespace, String key,
                                            Boolean value, FileSystemEntry fse,
                                            Context ctx, boolean indexed)
          throws BridelinException
    {
        // The value must not be null. As with the Calendar overload, the definition is created
        // before the value is used.
        PropertyDefinition propDef =
            PropertyDefinitionManager.findPropertyDefinition( namespace, key, ctx);
  
        if (null == propDef) {
            try {
                Context adminCtx = null;
                try {
                    adminCtx = AdminUtil.getContextForAdmin("createBridelinProperty()");
                    propDef =
                        PropertyDefinitionManager.createPropertyDefinition(
                        namespace,
                        key,
                        7 /*boolean type*/,
                        false /*_indexed*/,
                        true /*_public*/,
                        true /*_writable*/,
                        true /*_deleteable*/,
                        false /*_computed*/,
                        indexed /*_catalog*/,
                        key /*_qualifiedname*/,
                        adminCtx);
    
                    adminCtx.commitContext();
                    adminCtx = null;
                }
                finally {
                    if (adminCtx != null) {
                        adminCtx.rollbackContext();
                    }
                }
            }
            catch (DuplicatePropertyDefinitionException dfe) {
                propDef =
                    PropertyDefinitionManager.findPropertyDefinition(
                    namespace, key, ctx);
            }
        }
        fse.addBooleanProperty(propDef, value, false /*_recurse*/, ctx);
    }

    /**
     * Returns status of whether given e-reserves file system entry is visible to current user.
     * <p>
     * Note: Assumes given entry is e-reserves archive entry
     *
     * @param p_entry FileSystemEntry to check
     * @param p_context Current authentication context
     * @return status of whether given e-reserves FileSystemEntry is visible to current user
     */
    public static final boolean isVisibleEReservesEntry(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        // Holding any one of these rights is enough for the entry to be visible.
        return (p_context.isEntryOwner(p_entry) ||
                p_context.isEntryWriteable(p_entry) ||
                p_context.isEntryPermissionable(p_entry) ||
                p_context.isEntryDeleteable(p_entry) ||
                p_context.isEntryReadable(p_entry));
    }

    /**
     * Creates a prettyprinted file size from the number of bytes.
     *
     * @param numberBytes the number of bytes
     * @return the localized file size text
     */
    public static String getPrintableNumberBytes(long numberBytes) {
        BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("cs_common");
        final long BYTES_IN_KB = 1024;
        final long BYTES_IN_MB = 1024 * BYTES_IN_KB;
        final long BYTES_IN_GB = 1024 * BYTES_IN_MB;

        // For 0 or negative numbers, forget it.
        if (numberBytes <= 0) { return commonBundle.getString("SIZE_ZERO"); }

        // If less than KB, display 1 KB.
        if (numberBytes < BYTES_IN_KB) { return commonBundle.getString("SIZE_KB", "1"); }

        long divisor;
        String scale; // for message lookup
        if (numberBytes >= BYTES_IN_GB) {
            divisor = BYTES_IN_GB;
            scale = "SIZE_GB";
        }
        else if (numberBytes >= BYTES_IN_MB) {
            divisor = BYTES_IN_MB;
            scale = "SIZE_MB";
        }
                    else {
            divisor = BYTES_IN_KB;
            scale = "SIZE_KB";
        }

        // Whole units plus the remainder. For example, 1536 bytes gives 1 KB and 512 bytes
        // remaining.
        long numScale = numberBytes / divisor;
        long numRemaingUnits = numberBytes % divisor;
        if (numRemaingUnits > 0) {
            // Fractions are shown only up to 999 units. Larger values, such as 1,024,001 bytes
            // (1000 KB and 1 byte), are rounded up to a whole number: 1001 KB.
            if ( numScale <= 999 ) {
                double fractionalPart = (double)numRemaingUnits / divisor;

                // Below 10 units, two decimals are kept; otherwise one decimal.
                final int digits = numScale < 10 ? 2 : 1;
                final int multiplier = digits == 1 ? 10 : 100;
                // Always rounds up. 1025 bytes gives 1.01 KB, and 20481 bytes gives 20.1 KB. 10239
                // bytes (9 KB and 1023 bytes) rounds the fraction up to 1.0 and shows 10.0 KB.
                double roundedFractionalPart = Math.ceil(fractionalPart * multiplier) / multiplier;

                double number = (double)numScale + roundedFractionalPart;
                Locale locale = commonBundle.getLocale().getLocaleObject();
                NumberFormat format = NumberFormat.getInstance(locale);
                if (format instanceof DecimalFormat) {
                    ((DecimalFormat)format).applyPattern("#0.0#");
                    return commonBundle.getString(scale, format.format(number));
                }
                else {
                    // Without a DecimalFormat, the number uses Java's default rendering with a '.'
                    // separator.
                    return commonBundle.getString(scale, String.valueOf(number));
                }
            }
            // Round up.
            else {
                numScale++;
            }
        }

        // Exact multiples show no decimals. For example, 2048 bytes gives "2" for the KB scale.
        return commonBundle.getString(scale, String.valueOf(numScale));
    }

    /**
     *
     * Units of a byte size.
     *
     */
    public enum SizeFormat {bytes,
                            KB,
                            MB,
                            GB};
    /**
     *
     * Converts a byte size from one unit into another.
     *
     * @param numBytes            raw byte size
     * @param currentFormat       the format numBytes is currently in
     * @param toFormat            the format to convert into
     * @return                    numBytes converted into the requested format
     */
    public static String convertByteSize(long numBytes,
                                         SizeFormat currentFormat,
                                         SizeFormat toFormat) {

        Long bytes = numBytes;
        // Relies on the declaration order bytes < KB < MB < GB. Each recursive call moves one unit
        // step and scales by 1024.
        if (currentFormat.compareTo(toFormat) > 0 ) {
            switch(currentFormat) {
            case bytes:
                break;
            case KB:
                currentFormat = SizeFormat.bytes;
                break;
            case MB:
                currentFormat = SizeFormat.KB;
                break;
            case GB:
                currentFormat = SizeFormat.MB;
                break;
            default:
                throw new IllegalArgumentException("Bad size value");
            }
            // Toward a smaller unit, values grow by 1024 per step. For example, 2 GB to MB gives
            // "2048".
            return convertByteSize(bytes * 1024, currentFormat, toFormat);
        } 
        if(currentFormat.compareTo(toFormat) < 0) {
            switch(currentFormat) {
            case bytes:
                currentFormat = SizeFormat.KB;
                break;
            case KB:
                currentFormat = SizeFormat.MB;
                break;
            case MB:
                currentFormat = SizeFormat.GB;
                break;
            case GB:
                break;
            default:
                throw new IllegalArgumentException("Bad size value");
            }
            // Toward a larger unit, integer division truncates. For example, 1536 bytes to KB
            // gives "1", and 1023 bytes gives "0".
            return convertByteSize(bytes / 1024, currentFormat, toFormat);
        }
        return bytes.toString();
    }

    /**
     * Insures that a given string is a valid directory quota to set on a Bridelin directory
     * @param quota a potential quota value
     * @return a valid quota value. If the input is an invalid value, the quota will be set to -1
     */
    public static String parseDirectoryQuota(String quota) {
        try {
            // Null, blank or non-numeric text, and values outside the long range, throw here and
            // so end up as "-1". Anything below -1 is also clamped to "-1".
            if (Long.valueOf(quota) < -1) {
            	return "-1";
            } else if (Long.valueOf(quota) <= Long.MAX_VALUE) {
            	// The input string is returned as given, not reformatted. For example, "007" stays
            	// "007".
            	return quota;
            } else {
            	return convertByteSize(Long.MAX_VALUE, SizeFormat.bytes, SizeFormat.MB);
            }
        } catch (Exception ex){
        	return "-1";
        }
    }

    /**
     * Removes illegal filename characters from the string and returns the sanitized string
     * @param filename the file name
     * @return the sanitized file name
     */
    public static String removeIllegalFilenameChars(String filename)
    {
        return FileSystemUtil.removeInvalidEntryNameCharacters(filename);
    }

    /**
     * Determine whether a file system entry name refers to an entry within the
     * e-reserves archive.
     * @param entryName a file system entry name
     * @return true if the entry is a child of the e-reserves
     */
    public static boolean isEReservesEntry(String entryName)
    {
        Pattern p = getEReservesEntryPattern();
        // The whole name must be the e-reserves directory name, one slash and a single further
        // segment. Deeper descendants and names with a trailing slash do not match.
        return p.matcher(entryName).matches();
    }

    private static Pattern getEReservesEntryPattern()
    {
        // Built on first use from the directory name and then reused, so later changes to that
        // name are not picked up.
        if (null == E_RESERVES_ENTRY_PATTERN) {
            E_RESERVES_ENTRY_PATTERN =
                Pattern.compile("^" +
                                Pattern.quote(BridelinData.getEReservesDirName()) +
                                "/[^/]+$");
        }
        return E_RESERVES_ENTRY_PATTERN;
    }
}
