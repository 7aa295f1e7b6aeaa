package blackboard.cms.metadata.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.cms.metadata.CSFormManager;
import blackboard.cms.metadata.CSFormManagerFactory;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.platform.contentsystem.data.ContentSystemFile;
import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbLoader;
import blackboard.platform.forms.service.FormAssociationDbPersister;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.impl.FormAssociationDbMap;
import blackboard.platform.forms.service.impl.FormDbMap;
import blackboard.platform.forms.service.impl.FormManagerImpl;
import blackboard.platform.forms.service.impl.FormUtil;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the CSFormManager interface and provides the content system form operations, such as
 * loading available forms by entity ID.
 *
 */
public class CSFormManagerImpl extends FormManagerImpl implements CSFormManager
{

    /**
     * Loads all form definitions available for a given BridelinMetadata entity id.
     *
     * @param entityId the entity id
     * @return a list of all form definitions associated with the entity
     * @throws PersistenceException if a persistence error occurs
     * @throws KeyNotFoundException if a key not found error occurs
     * @see blackboard.platform.forms.service.FormManager#loadAvailableFormsByEntityId(String entityId)
     */
    @Override
    public List<Form> loadAvailableFormsByEntityId(String entityId) throws PersistenceException, KeyNotFoundException
    {
        // Declared outside the try so the finally block releases the context on every exit,
        // including the early empty-list returns.
        Context ctx = null;
        try
        {
            ctx = BridelinContextUtil.getContext();

            List<Form> formList = new ArrayList<Form>();
            // A null or empty id returns an empty list; the globally available forms are not added
            // on this path.
            if(StringUtil.isEmpty(entityId))
            {
                return formList;
            }

            FileSystemEntry fse = null;

            try
            {
              fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(entityId, ctx);
            }
            catch(BridelinException xe)
            {
                // An entry that cannot be found also gives an empty list rather than an error,
                // again without the global forms.
                return formList;
            }
            // Forms attached to any ancestor apply to the entry, so every cumulative path prefix
            // is queried: segments a, b, c give "/a", "/a/b" and "/a/b/c".
            String folders[] = FileSystemUtil.parseName(fse.getName());
            StringBuilder sb = new StringBuilder();

            for (String folder : folders)
            {
                sb.append("/");
                sb.append(folder);

                // A prefix that does not load contributes nothing; the walk still goes on to
                // deeper prefixes.
                fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(sb.toString(), ctx);

                if (fse != null)
                    formList.addAll(_loadAvailableFormsByEntityId(fse.getEntryID()));
            }
            // remove duplicates
            formList = removeDuplicates(formList);
            // now sort the list
            Comparator<Form> c = new GenericFieldComparator("getTitle", Form.class);
            // This sort decides the final order, overriding the one removeDuplicates applies with
            // its own comparator.
            Collections.sort(formList, c);

            return formList;
        }
        catch(Exception exc)
        {
              // Every failure, including one from obtaining the context, reaches the caller
              // wrapped in a PersistenceException.
              throw new PersistenceException("loadAvailableFormsByEntityId:failure", exc);
        } finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }
    
    /**
     * Same prefix walk as loadAvailableFormsByEntityId, starting from a directory; fsd must not be
     * null.
     */
    @Override
    public List<Form> loadAvailableFormsByDirectory(FileSystemDirectory fsd) throws PersistenceException
    {
        Context ctx = null;
        try
        {
            ctx = BridelinContextUtil.getContext();

            List<Form> formList = new ArrayList<Form>();

            String folders[] = FileSystemUtil.parseName(fsd.getName());
            StringBuilder sb = new StringBuilder();
            FileSystemEntry l_fse = null;
            for (String folder : folders)
            {
                sb.append("/");
                sb.append(folder);

                l_fse = FileSystem.findEntry(BridelinContextUtil.getVirtualServer(), sb.toString(), false, ctx);
                // Ancestors the context cannot read contribute no forms, so results depend on the
                // caller's permissions.
                if (l_fse != null && ctx.isEntryReadable(l_fse))
                    formList.addAll(_loadAvailableFormsByEntityId(l_fse.getEntryID()));
            }
            // remove duplicates
            formList = removeDuplicates(formList);
            // now sort the list
            Comparator<Form> c = new GenericFieldComparator("getTitle", Form.class);
            Collections.sort(formList, c);

            return formList;
        }
        catch(Exception exc)
        {
              throw new PersistenceException("loadAvailableFormsByEntityId:failure", exc);
        } finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }
    }
    
    /**
     * Adds the forms available without restrictions to the given list and removes duplicated forms.
     * @param source the forms found so far
     * @return the combined list without duplicates, sorted by title
     */
    private List<Form> removeDuplicates(List<Form> source) throws Exception
    {
        // get a list that is the "global" available list
        List<Form> publicList = ((FormDbLoader)FormDbLoader.Default.getInstance()).loadAvailableWORestrictionsByEntityDataType(BridelinMetadata.DATA_TYPE);
        // Appends to the caller's list, so the list passed in is changed as well as the one
        // returned.
        source.addAll(publicList);

        // start removing the duplicates
        final List<Form> returnList = new ArrayList<Form>();
        // Used as a set of external id strings; the stored value is never read.
        Map<String,String> map = new HashMap<String, String>();

        // The first occurrence of each id is kept and later copies are dropped.
        for(Form aForm : source)
        {
            if(map.containsKey(aForm.getId().toExternalString()))
            {
                continue;
            }
            else
            {
                map.put(aForm.getId().getExternalString(),"y");
                returnList.add(aForm);
            }
        }
        // sort the final list
        GenericFieldComparator<Form> comparator = new GenericFieldComparator(true, "getTitle", Form.class);

        Collections.sort(returnList, comparator);

        return returnList;
    }

    /**
     * Returns only forms that are system available and associated with the given entity id,
     * through an inner join of association formId to form id.
     */
    private List<Form> _loadAvailableFormsByEntityId(String ouId) throws PersistenceException, KeyNotFoundException
    {
        final String FORM_ALIAS = "f";
        final String FA_ALIAS = "a";

        SimpleJoinQuery query = new SimpleJoinQuery(FormDbMap.MAP, FORM_ALIAS);
        query.setSingleObject(true);
        SimpleJoinQuery.Join assocationJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                FormAssociationDbMap.MAP, FA_ALIAS, "formId", "id", false);

        Criteria membershipCriteria = assocationJoin.getCriteria();

        Criterion hasMembership = membershipCriteria.createBuilder(new String[] {FA_ALIAS }).equal("entityId", ouId);
        membershipCriteria.add(hasMembership);

        // The availability test is on the form alias although it is added to the join's criteria.
        Criterion isAvailable = membershipCriteria.createBuilder(new String[] {FORM_ALIAS }).equal("isSystemAvailable", Boolean.TRUE);
        membershipCriteria.add(isAvailable);
        query.run();

        return query.getResults();
    }

    /**
     * Associates a form with an array of entity ID strings making the form eligible to control the metadata for the
     * entity specified.
     *
     * @param formId     the id of the form having associations added
     * @param entityIds  the array of entity IDs to associate with the form
     * @throws PersistenceException if a persistence error occurs
     * @throws ValidationException if a validation for the {@link FormAssociation} object persisted fails
     */
    @Override
    public void associateFormWithEntities(Id formId, List<String> entityIds) throws PersistenceException, ValidationException
    {
        // Each association is persisted on its own and no transaction is opened here, so a failure
        // leaves the ones persisted before it in place. An empty list persists nothing.
        for (String entityId : entityIds)
        {
            FormAssociation fua = new FormAssociation(formId, entityId);
            FormAssociationDbPersister pdao = (FormAssociationDbPersister) FormAssociationDbPersister.Default.getInstance();
            pdao.persist(fua);
        }
    }

    /**
     * Loads all the metadata objects associated with a form.
     *
     * @param formId  the form id
     * @return a List of all metadata objects associated with the form
     */
    @Override
    public List<Resource> loadAssociatedEntities(Id formId) throws PersistenceException
    {
        FormAssociationDbLoader loader = (FormAssociationDbLoader) FormAssociationDbLoader.Default.getInstance();
        List<FormAssociation> aList = loader.loadByFormId(formId);
        List<String> idList = new ArrayList<String>(aList.size());

        for (FormAssociation f : aList)
        {
            idList.add(f.getEntityId());
        }
        // All associated ids are looked up in one call; with no associations an empty array is
        // passed.
        String[] idArray = new String[idList.size()];
        idList.toArray(idArray);
        // Obtained before the try, so a failure here is not wrapped and no release is attempted.
        Context ctx = BridelinContextUtil.getContext();
        List<Resource> resourceList = new ArrayList<Resource>();
        try
        {
            List<FileSystemEntry> fseList = BridelinFileSystemUtil.findFileSystemEntries(ctx, idArray);
            for(FileSystemEntry entry : fseList)
            {
                // Anything that is not a FileSystemFile is treated as a folder.
                if(entry instanceof FileSystemFile)
                {
                    resourceList.add(new ContentSystemFile(entry));
                }
                else
                {
                    resourceList.add(new ContentSystemFolder(entry));
                }
            }
        }
        catch(Exception exc)
        {
          throw new PersistenceException("loadAssociatedEntities:failure", exc);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
        }

        return resourceList;
    }

    /**
     * Load the count of editable objects associated with a Form.
     *
     * @param formId
     *            the form id
     * @return the count of associated objects
     * @throws PersistenceException
     *             if persistence exception occurs
     */
     @Override
     public int loadFormEditableObjectsCount(Id formId) throws PersistenceException
    {
        FormUtil.LoadCountByAssociatedFormIdQuery query = new FormUtil.LoadCountByAssociatedFormIdQuery(formId, "entity_form");

        query.run();

        return query.getCount();

    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.cms.metadata.CSFormManager#hasMetadataEntries(com.bridelin.storageServer.api.FileSystemEntry,
     *      com.bridelin.security.api.Context)
     */
    @Override
    public boolean hasMetadataEntries(FileSystemEntry fse, Context ctx) throws KeyNotFoundException, PersistenceException {
        // Goes through the factory rather than this instance, and includes the globally available
        // forms; the ctx argument is used only for the hasMetadata checks.
        List<Form> formList = CSFormManagerFactory.getInstance().loadAvailableFormsByEntityId(fse.getEntryID());
        boolean bHasData = false;
        for (Form theForm : formList)
        {
            // Stops at the first form that has metadata; an empty form list yields false.
            if (MetadataManagerFactory.getInstance().hasMetadata(theForm, fse, ctx))
            {
                bHasData = true;
                break;
            }
        }
        return bHasData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.cms.metadata.CSFormManager#disassociateFormFromEntities(blackboard.persist.Id)
     */
    @Override
    public void disassociateFormFromEntities(Id formId) throws KeyNotFoundException, PersistenceException
    {
        FormAssociationDbPersister pdao = (FormAssociationDbPersister) FormAssociationDbPersister.Default.getInstance();
        pdao.deleteByFormId(formId);
    }

    @Override
    public void copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey) throws Exception
    {
        // Passes no connection and leaves the choice of connection to performTransaction.
        copyHeavyForm(form, newTitle, newHeader, newIntegrationKey, null);
    }

    /**
     * Copy the heavy form.
     * 
     * @param form
     *            form object
     * @param newTitle
     *            new title
     * @param newHeader
     *            new header
     * @param newIntegrationKey
     *            new key
     * @param con
     *            database connection
     * @throws Exception
     *             {@link Exception}
     */
    @Override
    public void copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey, Connection con) throws Exception
    {
        CopyHeavyFormTransaction tx = new CopyHeavyFormTransaction(form, newTitle, newHeader, newIntegrationKey);
        // Runs the copy through performTransaction on the given connection instead of calling it
        // directly.
        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    }

    /**
     * Copy the heavy form
     */
    private class CopyHeavyFormTransaction extends DatabaseTransaction
    {
        private final Form _form;
        private final String _newTitle;
        private final String _newHeader;
        private final String _newIntegrationKey;

        /**
         * @param form
         *            {@link Form} instance
         * @param newTitle
         *            new title
         * @param newHeader
         *            new header
         * @param newIntegrationKey
         *            new integrationkey
         */
        public CopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey)
        {
            super("Copy Heavy Form");
            _form = form;
            _newTitle = newTitle;
            _newHeader = newHeader;
            _newIntegrationKey = newIntegrationKey;
        }

        public void run(Connection con) throws PersistenceException, ValidationException
        {
            doCopyHeavyFormTransaction(_form, _newTitle, _newHeader, _newIntegrationKey, con);
        }
    }

    /**
     * Copy a heavy form.
     * 
     * @param form
     *            {@link Form} instance
     * @param newTitle
     *            new title
     * @param newHeader
     *            new header
     * @param newIntegrationKey
     *            new key
     * @param con
     *            database connection
     * @throws PersistenceException
     *             if a persistence error occurs
     * @throws ValidationException
     *             if a validation error occurs for the {@link Form} object persisted fails
     */
    private void doCopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey,
            Connection con) throws PersistenceException, ValidationException
    {
        form.copy(newTitle, newHeader, newIntegrationKey);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.forms.service.impl.FormManagerImpl#loadAvailableFormsByEntityDataType(blackboard.persist.DataType)
     */
    @Override
    public List<Form> loadAvailableFormsByEntityDataType(DataType entityDataType)
            throws PersistenceException, KeyNotFoundException
    {
        return loadAvailableForms(entityDataType);
    }    
    
    /* (non-Javadoc)
     * @see blackboard.platform.forms.service.impl.FormManagerImpl#loadAvailableForms(blackboard.persist.DataType)
     */
    @Override
    public List<Form> loadAvailableForms(DataType entityDataType)
    throws PersistenceException, KeyNotFoundException
    {
	    // The list from the superclass is sorted in place so these forms share the title order of
	    // the other loaders.
	    List<Form> formList = super.loadAvailableForms(entityDataType);
	    
    	// now sort the list
	    Comparator<Form> c = new GenericFieldComparator("getTitle", Form.class);
	    Collections.sort(formList, c);

	    return formList;
	}
    
}
