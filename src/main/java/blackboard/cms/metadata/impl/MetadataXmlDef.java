/*
 * Shared constants for the XML form of metadata: namespace and schema values that the persister
 * writes onto the lom root, and element names that both the loader and the persister use to read
 * and build lom, relation, resource and catalogentry trees.
 */
package blackboard.cms.metadata.impl;

/**
 * Interface definition for the conversion of <code>{@link blackboard.cms.metadata.BridelinMetadata}</code>
 * metadata to/from an XML representation.
 *
 */
public interface MetadataXmlDef
{
    /** Echoed XML namespace declarations */
    public static final String NAMESPACE = "xmlns";
    /**
     * Written as the default xmlns attribute on the lom root.
     */
    public static final String NAMESPACE_LOCATION = "http://www.imsglobal.org/xsd/imsmd_rootv1p2p1";
    public static final String XSI_NAMESPACE = "xsi";
    public static final String XSI_SCHEMA = "schemaLocation";
    /**
     * Holds a namespace and its schema file separated by a space, the pair form that
     * xsi:schemaLocation expects.
     */
    public static final String XSI_SCHEMA_LOCATION = "http://www.imsglobal.org/xsd/imsmd_rootv1p2p1 imsmd_rootv1p2p1.xsd";
    public static final String XSI_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

    /** XML element name definitions */
    public static final String GENERAL = "general";
    public static final String IDENTIFIER = "identifier";
    public static final String LOM = "lom";
    public static final String CATALOGENTRY = "catalogentry";
    public static final String CATALOG = "catalog";
    public static final String ENTRY = "entry";
    public static final String LANGSTRING = "langstring";
    public static final String RELATION = "relation";
    public static final String RESOURCE = "resource";
    public static final String EXTENSION = "extension";
    /**
     * These sit inside an extension element; the loader reads type to pick the value type of any
     * attribute it has no definition for.
     */
    public static final String X_LABEL = "label";
    public static final String X_PERMISSION = "permission";
    public static final String X_TYPE = "type";
}
