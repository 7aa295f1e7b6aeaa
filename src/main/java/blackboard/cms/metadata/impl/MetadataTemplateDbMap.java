/*
 * Binds MetadataTemplate objects to the cms_md_template table by registering one column mapping
 * per attribute on the shared MAP when the class loads, so any code reading or writing through MAP
 * sees the same four columns.
 */
package blackboard.cms.metadata.impl;

import blackboard.cms.metadata.MetadataTemplate;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

/**
 * Database map for the <code>{@link MetadataTemplate}</code> object.
 *
 * @see MetadataTemplate
 * @see MetadataTemplateDef
 */
@Deprecated
public class MetadataTemplateDbMap
{
	/** The database map instance for the <code>{@link MetadataTemplate}</code> object */
	public static final DbObjectMap MAP = new DbBbObjectMap(MetadataTemplate.class, "cms_md_template");

	/**
	 * Runs once at class initialization, so MAP is fully populated before any caller can use it.
	 */
	static
	{
		// pk1 is marked OUTPUT and NONE, unlike the INPUT columns below, so the key flows out of
		// the database rather than being written from the object.
		MAP.addMapping(new IdMapping("id", MetadataTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		MAP.addMapping(new StringMapping(
            MetadataTemplateDef.LABEL, "label", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping(
            MetadataTemplateDef.MD_KEY, "md_key", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		// Attribute names come from MetadataTemplateDef, keeping the map and the attribute keys in
		// step.
		MAP.addMapping(new IntegerMapping(
            MetadataTemplateDef.POSITION, "position", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	}
}
