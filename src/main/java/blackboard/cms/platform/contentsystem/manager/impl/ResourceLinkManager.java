package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.platform.contentsystem.search.DaslQuery;
import blackboard.cms.platform.contentsystem.search.SearchCriterion;
import blackboard.cms.platform.contentsystem.search.SearchPropertyFactory;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ResourceLinkManager
 */
public class ResourceLinkManager
{
	/**
	 * Linked property name.
	 */
	public static final String LINKEDPROPERTY = "linked";

	/**
	 * Returns a new instance.
	 */
	public static ResourceLinkManager getInstance()
	{
		// Holds no state, and every call makes a new instance.
		return new ResourceLinkManager();
	}

	/**
	 * Checks the given resourceId's connection to any directly connected resource links.
	 * If there are no links, remove the "linked" property.
	 * @param resourceId
	 */
	public void reconcileLinkedProperty(String resourceId)
	{
		CSResourceLinkDAO dao = new CSResourceLinkDAO();
		// Any remaining link keeps the property. Only a resource with no links has it cleared.
		if (dao.existsByResourceId(resourceId))
		{
			return;
		}

		removeLinkedProperty(resourceId);
	}

	/**
	 * Checks the given resourceIds for directly connected resource links.
	 * If there are no links, remove the "linked" property.
	 * @param collection
	 */
	public void reconcileLinkedProperty(Collection<String> collection)
	{
		// Each id is reconciled on its own, so a failure on one id does not stop the rest.
		for (String resource : collection)
		{
			reconcileLinkedProperty(resource);
		}
	}

	/**
	 * Checks whether any resource below the given resource carries the linked attribute.
	 * @param resource
	 * @return true if at least one linked resource was found
	 */
	public boolean containsLinkedResources(Resource resource)
	{
		List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
		// Matches entries under the resource's location that carry the linked-by-location flag.
		scList.add(new SearchCriterion(SearchCriterion.Attribute.FullPath, SearchPropertyFactory.formatWildcard(resource.getLocation(), 1), SearchCriterion.Operator.LIKE));
		scList.add(new SearchCriterion(SearchCriterion.Attribute.LinkedByLocation, "true", SearchCriterion.Operator.EQUALS));
		DaslQuery dasl = new DaslQuery(scList);

		// set relative search target
		dasl.setFrom(resource.getLocation());
		Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			// The search runs with the security manager overridden, which is restored in finally.
			BridelinContextUtil.overrideSecurityManager(ctx);

			// Asks for at most one hit, which is enough to answer yes or no.
			dasl.setRange(new DaslQuery.Range(1, 1));
			return CollectionUtils.notEmpty(DaslQuery.executeDASL(dasl, ctx));
		}
		catch (Exception exc)
		{
			// Any failure is rethrown unchecked rather than reported as false.
			throw new RuntimeException("Check for linked resources failed", exc);
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
			BridelinContextUtil.restoreSecurityManager(ctx);
		}
	}

	/**
	 * Remove the property with id
	 * @param resourceId
	 */
	private void removeLinkedProperty(final String resourceId)
	{
		Context context = null;
		try
		{
			context = BridelinContextUtil.getContext();
			BridelinContextUtil.overrideSecurityManager(context);

			FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(resourceId, context);
			// Clearing writes FALSE instead of deleting the property; isLinked treats FALSE and
			// absent the same way.
			BridelinUtil.setBridelinProperty("blackboard.com", LINKEDPROPERTY, Boolean.FALSE, entry, context);
		}
		catch (Exception e)
		{
			// Only storage-layer exceptions roll back the context. Every failure is logged and
			// swallowed, so the caller is not told.
			if (e instanceof BridelinException)
			{
				BridelinContextUtil.rollbackContext(context);
			}
			LogServiceFactory.getInstance().logError("ResourceLinkManager failure", e);
		}
		finally
		{
			BridelinContextUtil.releaseContext(context);
			BridelinContextUtil.restoreSecurityManager(context);
		}
	}

	/**
	 * Returns whether or not the linked property was present on the configured resource.
	 * @param resourceId configured bridelin id to resource
	 * @return whether or not the linked property was present
	 */
	public boolean isLinked(final String resourceId)
	{
		Context context = null;
		try
		{
			context = BridelinContextUtil.getContext();

			PropertyDefinition linkedPropDef = PropertyDefinitionManager.findPropertyDefinition("blackboard.com", LINKEDPROPERTY, context);
			FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(resourceId, context);

			BooleanProperty prop = (BooleanProperty) entry.getProperty(linkedPropDef, false, context);
			if (prop == null)
			{
				// An absent property means not linked. Errors also return false after being
				// logged.
				return false;
			}
			return prop.getBooleanValue();
		}
		catch (Exception e)
		{
			LogServiceFactory.getInstance().logError("ResourceLinkManager failure", e);
		}
		finally
		{
			BridelinContextUtil.releaseContext(context);
		}
		return false;
	}

	/**
	 * Sets the linked property on the configured resource.
	 * @param resourceId configured bridelin id to resource
	 */
	public void addLinkedProperty(final String resourceId)
	{
		Context context = null;
		try
		{
			context = BridelinContextUtil.getContext();
			// Uses the same override, rollback and restore pattern as removeLinkedProperty.
			BridelinContextUtil.overrideSecurityManager(context);
			FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(resourceId, context);
			BridelinUtil.setBridelinProperty("blackboard.com", LINKEDPROPERTY, Boolean.TRUE, entry, context);
		}
		catch (Exception e)
		{
			if (e instanceof BridelinException)
			{
				BridelinContextUtil.rollbackContext(context);
			}
			LogServiceFactory.getInstance().logError("PopulateLinkedContentManager failure", e);
		}
		finally
		{
			BridelinContextUtil.releaseContext(context);
			BridelinContextUtil.restoreSecurityManager(context);
		}
	}
}
