/*
 * Provides the content system service. serviceInit creates one manager of each kind and reads the
 * run mode from configuration, serviceStartup hands that run mode to the Bridelin lifecycle, and
 * serviceShutdown ends it, so init must run before startup. The getters return the instances made
 * in init, enabled-state queries go to CSConfig, and the transaction methods act on every Bridelin
 * context that is currently cached.
 */
package blackboard.cms.platform.contentsystem.service.impl;

import blackboard.cms.platform.contentsystem.manager.impl.ArtifactDocumentManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.BookmarkManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.MetadataManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.NavigationManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.PrivateDocumentManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.SearchManagerImpl;
import blackboard.cms.platform.contentsystem.manager.impl.SecurityManagerImpl;
import blackboard.cms.util.CSConfig;
import blackboard.cms.bridelin.IWrappedBridelinConnection;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinLifecycleManager;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.LicenseComponent;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

public class ContentSystemServiceImpl implements ContentSystemServiceEx
{
    /**
     * Configuration key whose value serviceInit stores in _runMode and serviceStartup passes to
     * the Bridelin lifecycle.
     */
    private static final String RUNMODE_PARAM = "blackboard.service.contentsystem.param.runmode";
    /**
     * Entitlement checked by isFileManagerAvailableToUser, which canSaveArtifactFiles relies on.
     */
    private static final String FILEMANAGER_LICENSE = "course.coursefiles.EXECUTE";

    private MetadataManager _metaMgr;
    /**
     * One instance answers both getDocumentManager and getDocumentManagerEx, so both callers share
     * the same manager.
     */
    private DocumentManagerEx _docMgr;
    private ArtifactDocumentManager _artDocMgr;
    /**
     * Likewise shared by getSecurityManager and getSecurityManagerEx.
     */
    private SecurityManagerEx _secMgr;
    private SearchManager _searchMgr;
    private BookmarkManager _bkMgr;
    private NavigationManager _navMgr;
    private PrivateDocumentManager _pDocMgr;
    private String _runMode;

    public void serviceInit(final ConfigurationService config)
    {
        _metaMgr = new MetadataManagerImpl();
        _docMgr = new DocumentManagerImpl();
        _artDocMgr = new ArtifactDocumentManagerImpl();
        _secMgr = new SecurityManagerImpl();
        _searchMgr = new SearchManagerImpl();
        _bkMgr = new BookmarkManagerImpl();
        _navMgr = new NavigationManagerImpl();
        _pDocMgr = new PrivateDocumentManagerImpl();
        _runMode = config.getBbProperty(RUNMODE_PARAM);
    }

    public void serviceStartup()
    {
        // Uses the run mode read in serviceInit; if this is called first, null is passed as the
        // run mode.
        BridelinLifecycleManager.startup(_runMode);
    }

    public Class<?> getServiceInterface()
    {
        // Returns the concrete runtime class of this object, not one of the interfaces it
        // implements.
        return this.getClass();
    }

    public void serviceShutdown()
    {
        BridelinLifecycleManager.shutdown();
    }

    /**
     * This getter and the other manager getters return the instances built in serviceInit, or null
     * if it has not yet run.
     */
    public MetadataManager getMetadataManager()
    {
        return _metaMgr;
    }

    @Override
    public NavigationManager getNavigationManager()
    {
        return _navMgr;
    }

    @Override
    public DocumentManager getDocumentManager()
    {
        return _docMgr;
    }

    @Override
    public PrivateDocumentManager getPrivateDocumentManager()
    {
        return _pDocMgr;
    }

    @Override
    public DocumentManagerEx getDocumentManagerEx()
    {
        return _docMgr;
    }

    public BookmarkManager getBookmarkManager()
    {
        return _bkMgr;
    }

    public ArtifactDocumentManager getArtifactDocumentManager()
    {
        return _artDocMgr;
    }

    public blackboard.platform.contentsystem.manager.SecurityManager getSecurityManager()
    {
        return _secMgr;
    }

    public SecurityManagerEx getSecurityManagerEx()
    {
        return _secMgr;
    }

    public SearchManager getSearchManager()
    {
        return _searchMgr;
    }

    @Override
    public boolean isContentSystemEnabled()
    {
        return CSConfig.isContentSystemEnabled();
    }

    public boolean isContentCollectionViewEnabled()
    {
        return CSConfig.getContentCollectionViewEnabled();
    }

    public void setContentSystemEnabled(boolean isEnabled) throws PersistenceException, ValidationException
    {
        CSConfig.setContentSystemEnabled(isEnabled);
    }

    @Override
    public boolean isFileManagerAvailableToUser()
    {
        return SecurityUtil.userHasEntitlement(FILEMANAGER_LICENSE);
    }


    @Override
    public boolean canSaveArtifactFiles()
    {

        // Dereferences the current context, so one must be set when this runs.
        boolean isInCourseContext = ContextManagerFactory.getInstance().getContext().hasCourseContext();
        boolean hasCSLicense = LicenseComponent.ENTERPRISE_CONTENT_SYSTEM.isAvailable();
        boolean artifactEnabled = ContentSystemSettings.Feature.Artifacts.isAvailable();

        // With the artifacts feature on, the content system license is enough on its own;
        // otherwise the user needs course context plus the file manager entitlement. With the
        // feature off, course context and the entitlement are needed and the license must be
        // absent. For example, feature off with the license present gives false, while feature on,
        // no license, in a course and entitled gives true.
        return  (artifactEnabled && (hasCSLicense || (isInCourseContext && isFileManagerAvailableToUser())) || (!artifactEnabled && isInCourseContext && isFileManagerAvailableToUser() && !hasCSLicense));
   }

    /**
     * Commits each cached Bridelin context in turn. The first failure stops the loop and is
     * wrapped in a PersistenceException, which leaves the contexts already committed as they are
     * and the later ones not committed by this call.
     */
    public void commitTransaction() throws PersistenceException
    	{
    		try
   		{
        		final List<IWrappedBridelinConnection> bridelinCtxList = BridelinContextUtil.getAllCachedContexts();

        		for (final IWrappedBridelinConnection ctx : bridelinCtxList)
        		{
            			ctx.forceCommitContext();
        		}
    		}
  		catch (Exception exc)
    		{
        		throw new PersistenceException("Transaction committal failed", exc);
    		}
	}

    /**
     * Unlike commit, a failure on one context is logged at debug level and the loop goes on, so
     * every cached context gets a rollback attempt and no exception reaches the caller.
     */
    public void rollbackTransaction()
    {

        final List<IWrappedBridelinConnection> bridelinCtxList = BridelinContextUtil.getAllCachedContexts();

        for (final IWrappedBridelinConnection ctx : bridelinCtxList)
        {
            try
            {
                ctx.rollbackContext();
            }
            catch (Exception exc)
            {
                LogServiceFactory.getInstance().logDebug("Bridelin context rollback failure.", exc);
            }
        }
    }

}
