package blackboard.cms.metadata.impl;

import blackboard.data.BbObjectDef;

/**
 * Custom entity definition interface for the <code>{@link MetadataTemplate}</code> object.
 * <p>
 *
 * @see MetadataTemplate
 * @see MetadataTemplateDbMap
 */
@Deprecated
public interface MetadataTemplateDef extends BbObjectDef
{
	/**
	 * An attribute name that maps to the label associated with the metadata template. This maps to the label
     * column of the metadata template object in the database. Attribute is exposed as read/write.
	 */
    public static final String LABEL = "Label";

    /**
     * An attribute name that maps to the associated metadata key. This maps to the md_key column of the
     * metadata template object in the database. Attribute is exposed as read/write.
     */
    public static final String MD_KEY = "MdKey";

    /**
     * An attribute name that maps to the position of the metadata template object. This maps to the position
     * column of the metadata template object in the database. This column is of type Integer. Attribute is
     * exposed as read/write.
     */
    public static final String POSITION = "Position";
}
