/*
 * Gives other code static access to the Bridelin WebDAV and security implementation classes
 * without creating them directly. Depth and method-name constants sit beside a delegating
 * Depth-header parser. Three nested helpers each wrap one type. The resource helper holds a
 * looked-up WebdavResource and exposes its entry. The URL-map helper builds URLMapImpl objects.
 * The property-ID helper stores a PropertyID for comparison and converts between PropertyID and
 * PropertyName.
 */
package blackboard.cms.bridelin;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.PropertyID;
import com.bridelin.security.PropertyNameImpl;
import com.bridelin.security.URLMapImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.WebdavUtil;
import com.bridelin.webdav.WebdavResource;

public class BridelinWebdavUtil {
    public static final int DEPTH_0 = 0;
    public static final int DEPTH_1 = 1;
    public static final int DEPTH_INFINITY = 2;

    public static final String PROPFIND = "PROPFIND";
    public static final String OPTIONS = "OPTIONS";

    /**
     * Passes the Depth header value unchanged to the library's WebdavUtil parser and returns its
     * code; any BridelinException it raises reaches the caller.
     */
    public static int getDepthCode(String p_depthHeader) throws BridelinException {
        return WebdavUtil.getDepthCode(p_depthHeader);
    }

    public static class BridelinWebdavResourceHelper {
        private WebdavResource _webdavResource;
        public static final int TYPE_VERSION = 3;
        public static final String VERSIONED_PREFIX = "3-";
        public static final String CONSTRUCTEDHEADER = "/_xy-";
        /**
         * Private, so instances come only from the static factory below, each tied to the one
         * resource it was built with.
         */
        private BridelinWebdavResourceHelper(WebdavResource webdavResource) {
            _webdavResource = webdavResource;
        }

        public FileSystemEntry getEntry() {
            return _webdavResource.getEntry();
        }

        public static BridelinWebdavResourceHelper getBridelinWebdavResourceHelper(VirtualServer vs,
                                                                               String url,
                                                                               boolean isGETMethod,
                                                                               Context context) throws BridelinException {
            // The resource is looked up once, here; later getEntry calls read from that stored
            // resource rather than repeating the lookup.
            return new BridelinWebdavResourceHelper(WebdavResource.getWebdavResource( vs, url, isGETMethod, context));
        }
    }

    public static class BridelinURLMapImplHelper {
        public static URLMapImpl constructURLMap(BridelinServletContext ctx,
                                                 String url,
                                                 String displayName) {
            return new URLMapImpl(ctx, url, displayName);
        }

        public static URLMapImpl constructURLMap(BridelinServletContext ctx,
                                                 Principal principal) throws BridelinException {
            return new URLMapImpl(ctx, principal);
        }
    }

    public static class BridelinPropertyIDHelper {
        private PropertyID _propId;
        private BridelinPropertyIDHelper(PropertyID propertyID) {
            _propId = propertyID;
        }

        /**
         * Returns false whenever either side is null, so two null IDs do not count as equal;
         * otherwise it defers to PropertyID.equals.
         */
        public boolean isEqual(PropertyID propertyID) {
            if (_propId == null || propertyID == null) return false;
            return _propId.equals(propertyID);
        }

        /**
         * Builds a one-element array holding a single PropertyNameImpl for the given ID and
         * message name.
         */
        public static PropertyName[] constructPropertyNameArray(PropertyID propertyID, String messageName) {
            return new PropertyNameImpl[] {new PropertyNameImpl(propertyID, messageName)};
        }

        public static BridelinPropertyIDHelper getBridelinPropertyIDHelper(PropertyName propName) {
            // Casts without checking the type, so any PropertyName that is not a PropertyNameImpl
            // throws ClassCastException; call isValidPropertyName first.
            return new BridelinPropertyIDHelper(((PropertyNameImpl)propName).getPropertyID());
        }

        public static boolean isValidPropertyName(PropertyName propName) {
            return propName instanceof PropertyNameImpl;
        }
    }
}
