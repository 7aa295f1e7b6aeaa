/*
 * Static helpers over the Bridelin storage server that resolve content-system paths, constructed
 * URLs and permanent ids to file system entries. They also read and write file contents, adjust
 * access control entries, set course directory quotas and build folder search criteria. Resolution
 * flows from findFileSystemEntryByRequest or findFileSystemEntries into
 * findFileSystemEntryByConstructedURL, which may call findFileSystemEntryByBridelinId to scan
 * document stores. The document store names live in a process-wide cache shared by all callers; it
 * is filled lazily and refreshed when an id lookup misses. Several methods override the security
 * manager on a Context and undo it in finally, releasing or rolling back the context as shown.
 */
package blackboard.cms.bridelin;

import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.platform.contentsystem.search.DaslQuery;
import blackboard.cms.platform.contentsystem.search.SearchCriterion;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SearchEReservesCriterion;
import blackboard.cms.platform.contentsystem.search.SearchMembershipCriterion;
import blackboard.cms.platform.contentsystem.search.SearchPropertyFactory;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinSetup;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.course.Course;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.DisabledContentAreaFileSystemException;
import blackboard.platform.filesystem.FailedToFindException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.VirusScanFile;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.virusScan.InternalVirusScanFile;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.admin.api.DocumentStore;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class BridelinFileSystemUtil 
{
    /**
     * Returns the readable directories directly under "/", minus the names from
     * BridelinData.getTLDBaseDirNames(). The list is empty when Bridelin is not integrated, when
     * the root view state is anything other than 1 or 2, or when the root lookup returns null.
     */
    public static List<FileSystemDirectory> getOtherContentTLDirectoriesFromRoot(VirtualServer p_virtualServer, Context p_context)
			throws BridelinException
	{
	    List<FileSystemDirectory> l_readableRootDirList =
	                    new ArrayList<FileSystemDirectory>();
	
	    // Lists the readable root directories, leaving out the top-level base directories,
	    // only when the root view state is 1 or 2
	    if (BridelinData.isBridelinIntegrated() && 
	    		(Parameters.getRootViewState() == 2 ||
	    		 Parameters.getRootViewState() == 1))
	    {
	    	FileSystemDirectory l_rootDir = (FileSystemDirectory) FileSystem.getEntry(p_virtualServer, "/", false, p_context);
			// A missing root yields the empty list rather than an exception.
			if ( l_rootDir == null) 
			{ 
				return l_readableRootDirList; 
			}
			
			FileSystemEntry[] contents = l_rootDir.getReadableDirectoryContents(false, false);
	    	List<String> l_hiddenRootDirNameList = BridelinData.getTLDBaseDirNames(); 
	    
		    for (FileSystemEntry entry : contents)
		    {
		        // List.contains uses String.equals, so the match is exact and case-sensitive; a
		        // differently cased name is kept.
		        if (!l_hiddenRootDirNameList.contains(entry.getName()))
		        {
		            // Every readable root entry is expected to be a directory; any other entry
		            // type here raises ClassCastException.
		            l_readableRootDirList.add((FileSystemDirectory) entry);
		        }
		    }
	    }
	    return l_readableRootDirList;
	}

    /**
     * @param path -- Content System location
     * @return FileSystemEntry loaded from the location. If exception is occured, null will be
     * returned.
     */
    public static FileSystemEntry loadFileSystemEntryByRequest(String path, Context context) 
    {
        // Wraps findFileSystemEntryByRequest for callers that want null instead of exceptions;
        // every failure is logged at debug level only.
        try
        {
            return findFileSystemEntryByRequest(path, context);
        }
        catch (FailedToFindException ex)
        {
            // A not-found result is logged without a stack trace and leaves the context untouched.
            // This clause comes first, so a FailedToFindException never reaches the rollback
            // below.
            LogServiceFactory.getInstance().logDebug("Failed to load fileSystemEntry "+" location=" + path );
        }
        catch (BridelinException ex)
        {
            // Other Bridelin errors roll back the caller's context before null is returned, so
            // work pending in that context is gone afterwards.
            BridelinContextUtil.rollbackContext(context);
            LogServiceFactory.getInstance().logDebug("Failed to load fileSystemEntry "+" location=" + path, ex );
        }
        catch (Exception ex) 
        {
            // Any remaining exception, including runtime ones, also yields null but without a
            // rollback.
            LogServiceFactory.getInstance().logDebug("Failed to load fileSystemEntry "+" location=" + path, ex );
        }
        return null;
    }
    
    /**
     * Resolves a content system location or constructed URL to a readable file system entry.
     * @throws FileSystemException
     */
	public static FileSystemEntry findFileSystemEntryByRequest(String path, Context context) throws BridelinException, FileSystemException
	{
	    FileSystemEntry fse = null;
	    
		// Constructed URLs take their own resolution path. Plain paths must lie in an enabled
		// content area before any lookup is made.
		if(ResourceUtil.isConstructedURL(path))
	    {
	    	fse = findFileSystemEntryByConstructedURL(path, context);
	    	// findFileSystemEntryByConstructedURL throws instead of returning null, so a
	    	// constructed URL that resolves always returns here. The isEntryReadable check below
	    	// therefore applies only to plain paths.
	    	if (fse != null)
	    	{
	    	    return fse;
	    	}
	    }
		else
	    {
		    if (!ContentAreaUtil.isContentAreaEnabled(path))
		    {
		        // This is thrown before any storage lookup, so a disabled area is reported even
		        // for paths that do not exist.
		        throw new DisabledContentAreaFileSystemException( 
		                "Content area is not enabled:", path);
		    }
		    
		    // Simplest case, the path is the "real path".
	        fse = FileSystem.findEntry(BridelinData.getVirtualServer(), path,
	                                                false, context);
	    }
		
		if (fse != null)
		{
		    // A found but unreadable entry is reported as a plain FileSystemException, distinct
		    // from the FailedToFindException thrown for a missing one.
		    if (context.isEntryReadable(fse))
		    {
		        return fse;
		    }
		    
	        throw new FileSystemException("File system entry not readable: " + path);
		}
		else
		{
		    throw new FailedToFindException("Could not resolve requested path : " + path);
		}
	}

	private static FileSystemEntry findFileSystemEntryByConstructedURL(String request, Context context) throws BridelinException, FileSystemException
	{
	    FileSystemEntry fse = null;

	    // Core constructed URLs that are not AS URLs go to BridelinConstructedURLUtil. Everything
	    // else is parsed into a ResourceURL and resolved by its permanent id.
	    if(ResourceUtil.isCoreConstructedURL(request) && !ResourceUtil.isASConstructedURL(request))
	    {
	        fse = BridelinConstructedURLUtil.findFileSystemEntry(request, context);
	    }
	    else
	    {
			// Other links are resolved through their permanent id and optional version
			ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(request);
	        fse = findFileSystemEntryByBridelinId(url.getPermanentId(), context);
	        // The version is applied only to revisionable files and only when it is positive.
	        // Version 0, or a file that is not revisionable, leaves the entry at its default
	        // version.
	        if(fse instanceof FileSystemFile && ((FileSystemFile)fse).isRevisionable() && url.getVersion() > 0)
	        {
	            FileSystemFile fsf = (FileSystemFile)fse;
	            fsf.setFileVersionTarget(url.getVersion());
	        } 
	    }
	    if ( fse == null )
	    {
            throw new FailedToFindException("Could not resolve requested path : " + request);
	    }
	    
        // Unlike the plain-path branch of findFileSystemEntryByRequest, this content-area check
        // runs after resolution, on the entry's full name, and raises a plain FileSystemException.
        if (!ContentAreaUtil.isContentAreaEnabled(fse.getName()))
        {
            throw new FileSystemException( 
                    "Content area is not enabled:" + fse.getName());
        }
        
	    return fse;
	}

	/**
	 * Process-wide list of all document store names, used to find which store holds an id. It also
	 * serves as the lock for every rewrite and copy of itself.
	 */
	private static final ArrayList<String> DOCUMENTSTOREIDSCACHE = new ArrayList<String>();
	
	/**
	 * Set true by the first reload and never reset here, so later refreshes happen only through
	 * the miss and error paths in findFileSystemEntryByBridelinId.
	 */
	private static boolean DOCUMENTSTOREIDCACHELOADED = false;
	
    /**
	 * reload DOCUMENTSTOREIDSCACHE
	 * @param context
	 * @throws StorageServerException
	 */
	private static void reloadDocumentStoreIdCache(Context context) throws StorageServerException
	{
	    // Clearing and refilling under one lock means cloneDocumentStoreIdCache never sees a
	    // half-filled list. If getAllDocumentStoreNames throws, the list stays empty and the flag
	    // keeps its previous value.
	    synchronized(DOCUMENTSTOREIDSCACHE)
	    {
	        DOCUMENTSTOREIDSCACHE.clear();
	        String[] documentStoreID = DocumentStore.getAllDocumentStoreNames(context);
	        DOCUMENTSTOREIDSCACHE.addAll(Arrays.asList(documentStoreID));
	        DOCUMENTSTOREIDCACHELOADED = true;
	    }
	}
	/**
	 * clone DOCUMENTSTOREIDSCACHE to a ArrayList of String  and return it. 
	 * @return
	 */
	private static ArrayList<String> cloneDocumentStoreIdCache()
	{
	    ArrayList<String> docStoreIdCacheClone = null;
	    synchronized(DOCUMENTSTOREIDSCACHE)
	    {
	        // The shallow clone lets callers iterate without holding the lock while another thread
	        // reloads the list.
	        docStoreIdCacheClone = (ArrayList<String>)DOCUMENTSTOREIDSCACHE.clone();
	    }
	    return docStoreIdCacheClone;
	}
	/**
	 * Given a series of CS request URIs, will locate and return the corresponding file system entry.
	 * @param p_context
	 * @param p_internalCSRequest
	 * @return
	 * @throws BridelinException
	 */
	public static List<FileSystemEntry> findFileSystemEntries(final Context p_context, final String... p_internalCSRequest) throws BridelinException {		
		// Each argument may hold several comma-separated requests. For example, ("a, b", "c")
		// yields three lookups, of "a", "b" and "c", after trimming. Every piece is resolved as a
		// constructed URL.
		List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
		for(String path : p_internalCSRequest)
		{
			StringTokenizer tkn = new StringTokenizer( path , "," );
			while(tkn.hasMoreElements())
			{
				String entry = (String)tkn.nextElement();
				String pathId = entry.trim();
				try
				{
					FileSystemEntry fse = findFileSystemEntryByConstructedURL(pathId, p_context);
					if (fse != null)
					{
						list.add(fse);
					}
				}
				catch( FileSystemException fse )
				{
				}
			}
		}
		
		return list;
	}
		
	/**
	 * Resolves an id of the form fileId_storeId, with an optional -version, in three passes: the
	 * named store first, then every other cached store, and finally every store after refreshing
	 * the cache. It throws FailedToFindException when nothing matches.
	 */
	private static FileSystemEntry findFileSystemEntryByBridelinId(String bridelinIdUrl, Context context ) throws BridelinException, FileSystemException
	{		
		String myBridelin = null;
		FileSystemEntry fse = null;
		//Running through a loop of all avail DocumentStores.
		
		Vector<String> documentStoreSearchedAlreadyList = new Vector<String>();
		
		// Example: "123_ds1-4" gives fileID "123". The second call switches the delimiters to
		// "_-", giving docstoreId "ds1" and then version "4". The id must contain a store part
		// after the file id.
		StringTokenizer tkn = new StringTokenizer( bridelinIdUrl ,"_" );
		if(!tkn.hasMoreElements())
		{
			throw new FileSystemException("Invalid id:" + bridelinIdUrl);
		}
		
		String fileID = tkn.nextToken();
		String docstoreId = tkn.nextToken("_-");
		
        String version = null;
        if ( tkn.hasMoreTokens() )
        {
            version = tkn.nextToken();
        }
                
		//attempt the id as given first

		StringBuilder sb = new StringBuilder();
		// The first attempt rebuilds the id without its version, so "123_ds1-4" is looked up as
		// "123_ds1".
		sb.append(fileID);sb.append("_");sb.append(docstoreId);
		myBridelin = sb.toString();
		
        // The cache is loaded lazily on the first id lookup in the process.
        if(!DOCUMENTSTOREIDCACHELOADED)
        {
        	reloadDocumentStoreIdCache(context);
        }
        ArrayList<String> l_docStoreCacheClone = cloneDocumentStoreIdCache();
		
        //if this particular docstoreId is a valid candidate,
        // try it first; if it finds a valid entry, only the right DocumentStore is searched.
        if(l_docStoreCacheClone.contains(docstoreId))
        {
            fse = FileSystem.findEntryFromEntryID(myBridelin, false, context);
            documentStoreSearchedAlreadyList.add(docstoreId);
        }
        
		if(fse == null)
		{
		    boolean reloadCache = false;
			//iterate through the cached copies of the docstoreIds
			Context tempContext = null;
		    try
			{
		 	    // The fallback scan runs under a separate context built from the same user and
		 	    // properties. That context is rolled back in finally whatever happens.
		 	    tempContext = ContextFactory.create(context.getContextUser(), context.getProperties() );
		 	    // The loop stops at the first store that yields an entry. Each store is recorded
		 	    // before it is queried, so a store that throws is not retried later either.
		 	    for(int i = 0; i < l_docStoreCacheClone.size() && fse == null; i++)
		 	    {
		 	    	String currentDocumentStoreToSearchIn = l_docStoreCacheClone.get(i);
		 	    	
		 	    	if(!documentStoreSearchedAlreadyList.contains(currentDocumentStoreToSearchIn))
		 	    	{
		    			documentStoreSearchedAlreadyList.add(currentDocumentStoreToSearchIn);
		    			myBridelin = fileID + "_" + currentDocumentStoreToSearchIn;
		    			try 
			            {
		    				fse = FileSystem.findEntryFromEntryID(myBridelin, false, tempContext);
	        	        	
		    				// The parsed version is set only on files found in this loop.
		    				if(StringUtil.notEmpty(version) && fse instanceof FileSystemFile)
		    				{
		    					((FileSystemFile)fse).setFileVersionTarget(Integer.parseInt(version));
		    				}
	        	        }
		    			catch ( StorageServerException xe  ) 
		            	{
		            		// Flags the failure as a lookup error, so the outer catch swallows it
		            		// and the cache is refreshed below instead of the error reaching the
		            		// caller.
		            		reloadCache = true;
		            		throw xe;
		            	}	
		    		}
		    	}
		 	}
		    catch ( StorageServerException xe  ) 
		    {
		    	// A StorageServerException from anywhere else in the try, such as creating the
		    	// temporary context, still propagates.
		    	if(!reloadCache)
		    	{
		    		throw xe;
		    	}
		    }
	 	    finally
		    {
		    	if ( tempContext != null )
		    	{
		    		tempContext.rollbackContext();
		    		tempContext = null;
		    	}
		    }
		  
		 	if(fse != null)
			{
				// The hit is fetched again under the caller's context, because it was obtained
				// through tempContext, which has already been rolled back.
				fse =  FileSystem.findEntryFromEntryID(myBridelin, false, context);
			}
			// A miss, or a storage error during the scan, refreshes the cache and retries only
			// stores not yet searched, now under the caller's context. Errors in this pass are not
			// caught.
			if(fse == null || reloadCache)
			{
				reloadDocumentStoreIdCache(context);
				l_docStoreCacheClone = cloneDocumentStoreIdCache();
			
				for(int i = 0; i < l_docStoreCacheClone.size(); i++)
		 	    {
		 	    	String currentDocumentStoreToSearchIn = l_docStoreCacheClone.get(i);
		 	    	if(!documentStoreSearchedAlreadyList.contains(currentDocumentStoreToSearchIn))
                    {
		 	    		 myBridelin = fileID + "_" + currentDocumentStoreToSearchIn;
		 	    		 fse = FileSystem.findEntryFromEntryID(myBridelin, false, context);
	   		    	     if(fse != null)
		 	    		    break;
                    }
		    	}
			}
		}
		
		if ( fse == null )
		{
			throw new FailedToFindException("Could not find:" + bridelinIdUrl);
		}

		return fse;
	}

    /**
     * Download a file stored in the content system
     * @param csLocation the content system location of the file
     * @param os the stream the file content is written to
     * @param ctx the context used to look up and read the file
     * @throws Exception
     */
	public static void downloadFile(String csLocation, OutputStream os,Context ctx) throws Exception
	{
	    // Resolution goes through findFileSystemEntryByRequest, so the content-area and
	    // readability rules apply. A directory is rejected with a generic Exception.
	    FileSystemEntry fse = findFileSystemEntryByRequest(csLocation, ctx);
	    if(!(fse instanceof FileSystemFile))
	    {
	        throw new Exception("File not returned");
	    }
	    FileSystemFile p_file = (FileSystemFile)fse;
        long l_fileSize = p_file.getEntrySize();
        long l_bytesLeftToRead = l_fileSize;
        // Streams the file in 10 KB chunks without closing os. For a 25,000-byte file, the reads
        // start at offsets 0, 10240 and 20480 with lengths 10240, 10240 and 4520. After the third
        // pass the counter goes negative and the loop ends. An empty file writes nothing.
        while(l_bytesLeftToRead > 0 )
        {
            p_file.getFileContentWithoutClosing(os,(l_fileSize - l_bytesLeftToRead),Math.min(10*1024, l_bytesLeftToRead), true,false);
            l_bytesLeftToRead -= 10*1024;
        }
	}
	
    /**
     * Enum to help define allowable mime types
     */
    public enum FileMime {
        /**
         * Content types accepted by saveFileContent, which passes getFileMime() as the new file's
         * MIME type.
         */
        HTML_MIME("text/html"),
        TEXT_MIME("text/plain");
        private String _fileMime;
        private FileMime(String fileMime) {
            _fileMime = fileMime;
        }
        public String getFileMime() {
            return _fileMime;
        }
    }
    
    /**
     * Exposes details of an internal virus scan file.
     */
    public static class BridelinInternalVirusScanFileHelper 
    {
        public static String getDocstoreName( VirusScanFile file )
        {
            return ((InternalVirusScanFile)file).getDocstoreName();
        }
        
        public static int getBlobId( VirusScanFile file )
        {
            return ((InternalVirusScanFile)file).getBlobID();
        }
    }
    
    /**
     * Writes a file into Content System.
     * 
     * @param path -- the content system path relative to the content system root
     * @param filename --  the filename of the resource.
     * @param contents -- the contents of the file to be saved.
     * @return -- the actual saved file (a FileSystemFile)
     */
   public static FileSystemFile saveFileContent(final String path, final String filename, final String contents, 
                                                final Context ctx, FileMime mimeType, boolean isOverWrite) 
          throws BridelinException, FileSystemException {
       // Without overwrite, a free name is chosen first; for example, "a.txt" becomes "a(1).txt"
       // when "a.txt" exists. With overwrite, the name is used exactly as given, without removing
       // illegal characters.
       final String safeFileName = isOverWrite ? filename :getNextSafeFileName(path, filename, ctx);
        InputStream is = null;
        try
        {
    		is = new ByteArrayInputStream(contents.getBytes("UTF-8"));
        }
        catch(Exception exc)
        {
    	   // Every Java platform supports UTF-8, so this branch only converts the checked
    	   // exception that getBytes(String) declares.
    	   throw new RuntimeException(exc.getLocalizedMessage());
        }
    
        // The parent must resolve through findFileSystemEntryByRequest, which throws when the path
        // is missing, unreadable or in a disabled content area.
        FileSystemEntry parentFse = findFileSystemEntryByRequest(path, ctx );
        if (parentFse != null) 
        {
            // The new file takes the parent directory's owner, not the user behind ctx.
            String ownerID = parentFse.getEntryOwnerPrincipalID();
            CreateFileData cfd = new CreateFileData(BridelinData.getVirtualServer(),
                                path,
                                safeFileName,
                                mimeType.getFileMime(),
                                ownerID,
                                is);
            // The same flag that skipped renaming is passed on to the storage call.
            cfd.setOverwriteFlag(isOverWrite);
            return FileSystem.createFile(cfd, ctx);     
        }
        throw new RuntimeException("Parent directory " + path + " does not exist.");
    }
   
   /**
    * Generates the next available filename.
    * @param dest
    * @param destName
    * @param ctx
    * @return
    * @throws BridelinException
    */
   public static String getNextSafeFileName(String dest, String destName, Context ctx) throws BridelinException
   {
   		// Illegal characters are stripped and surrounding whitespace trimmed before any checks. A
   		// name left as "", "." or ".." is replaced by a UUID, since those would name the directory
   		// itself or its parent.
   		String safeDestName = BridelinUtil.removeIllegalFilenameChars(destName).trim();
   		
    	//A blank filename after removing illegal characters is bad, so use a UUID instead.
	    if ( "".equals(safeDestName) || ".".equals(safeDestName) || "..".equals(safeDestName) )
	    {
	    	safeDestName = UuidFactory.createUuid();
	    }
   		
    	// Ensures exactly one separator between directory and name; for example, "/courses/x" plus
    	// "a.txt" gives "/courses/x/a.txt".
    	if(!dest.endsWith("/"))
   		{
   			dest += "/";
   		}
   		
   			String entryName = dest + safeDestName; 
   	     	//Get the filename and extension if exists
   			String fileName;
			String fileSuffix;
			// Splits at the last dot so the counter goes before the extension: "report.v2.txt"
			// becomes "report.v2" and ".txt". A leading-dot name such as ".profile" gets an empty
			// base, producing "(1).profile".
			int dotIndx = safeDestName.lastIndexOf(".");
			if (dotIndx != -1) {
				fileName = safeDestName.substring(0, dotIndx);
				fileSuffix = safeDestName.substring(dotIndx);
			} else {
				fileName = safeDestName;
				fileSuffix = "";
			}
   	     	
   		try
   		{
   			// The security manager override is undone in finally, even when a lookup throws.
   			BridelinContextUtil.overrideSecurityManager(ctx);
	   		//Does a file already exists
			FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), entryName, false, ctx);
			int count = 0;
			// Tries (1), (2) and so on until a name is free. For example, with "notes" and
			// "notes(1)" both taken, "notes(2)" is returned.
			while (fse != null) 
			{
				count++;
				safeDestName = fileName + "(" + count + ")" + fileSuffix;
				entryName = dest + safeDestName;
				
				//Does a file still exist
				fse = FileSystem.findEntry(BridelinData.getVirtualServer(), entryName, false, ctx);
			}
   		}
   		finally
   		{
   			BridelinContextUtil.restoreSecurityManager(ctx);
   		}
   		
   		return safeDestName;
   }
   
   /**
    * Returns a DASL query fragment containing the criterion to be used in fetching folders 
    * 
    */
   private static List<SearchCriterion> buildFolderCriterion(String folderLocation) 
   {
       List<SearchCriterion> scList = new ArrayList<SearchCriterion>();
       
       // Only "/" gets the area-availability criterion. A location that is neither "/" nor a
       // BridelinData root gets an empty list.
       if(StringUtil.isEqual("/", folderLocation))
       {
           CollectionUtils.add(scList, CriterionSearchUtil.areaAvailabilityQuery(true));
       }
       // Only BridelinData roots reach findByLocation and the switch below.
       if(!BridelinData.isRoot(folderLocation))
       {
           return scList;
       }

       // Not all the roots have the same criteria as far
       // as the optional parameters.
       BridelinData xData = BridelinData.findByLocation(folderLocation);
       
       switch(xData)
       {
           case Users:
               CollectionUtils.add(scList, CriterionSearchUtil.permissionsQuery());
               // Limits results to the home directory tree of the user from
               // ContextManagerFactory's current context, via a LIKE wildcard on the full path, in
               // addition to the permission criterion. No context parameter is involved.
               String userFolder = SearchPropertyFactory.formatWildcard(BridelinUserDir.getUserHomeDirectory(ContextManagerFactory.getInstance().getContext()
                                                                        .getUser().getUserName()), 0);
               CollectionUtils.add(scList,
                                   new SearchCriterion(SearchCriterion.Attribute.FullPath, userFolder,SearchCriterion.Operator.LIKE));
               break;

           case Courses:
               // Only full service courses are searched.
               CollectionUtils.add(scList, new SearchMembershipCriterion(Course.ServiceLevel.FULL));
               break;
           
           case Orgs:
               // Only communities are searched.
               CollectionUtils.add(scList, new SearchMembershipCriterion(Course.ServiceLevel.COMMUNITY));
               break;
           
           case Library:
               CollectionUtils.add(scList, CriterionSearchUtil.eReservesQuery());
               break; 
               
           case EReserves:
               CollectionUtils.add(scList, new SearchEReservesCriterion());
               break;
               
           // Other roots keep only the criteria added above.
           default:
               break;
       }
       return scList;
   }
   
   /**
    * Executes a DASL query fragment using the provided location constraints and hands
    * each result to the processor. 
    */
   public static void processReadableDirectoryContents(FileSystemDirectory fsd, Context ctx, 
                 boolean recurse,FileSystemEntryProcessor processor) 
      throws Exception
   {
       List<SearchCriterion> scList= new ArrayList<SearchCriterion>();
       // The directory's full name both scopes the query and selects the root-specific criteria.
       CollectionUtils.add(scList, buildFolderCriterion(fsd.getName()));
       DaslQuery dasl = new DaslQuery(fsd.getName(), scList);  
       // With recurse, the whole subtree is searched; otherwise only direct children are. Results
       // reach the processor sorted ascending by name.
       dasl.setDepth(recurse ? SearchDepth.INFINITY : SearchDepth.IMMEDIATE_CHILDREN);
       dasl.addSortClause(SortOrder.ASCENDING, SearchCriterion.Attribute.Name);
       DaslQuery.executeDASLAndProcessResults(dasl, ctx, processor);
   }
   
   /**
    * Grants read access on fse to principalID unless the entry is already readable by everyone, by
    * all authenticated users, or by that principal. An empty id or "NO_USER@PUBLIC" does nothing.
    */
   public static void makeFileSystemEntryReadable(FileSystemEntry fse, String principalID) throws BridelinException {

        if (StringUtil.isEmpty(principalID) || "NO_USER@PUBLIC".equals(principalID)) {
            return;
        }
        Context ctx = BridelinContextUtil.getContext();
        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);
            // The public and authenticated entries are read with the security manager overridden.
            // The context is then released and the override undone in finally, before any grant is
            // made.
            AccessControlEntry aceAllUsers = fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
            if (aceAllUsers.isReadable())
            {
                return;
            }
            // When the target is ALL_PRINCIPALS@PUBLIC, readability by authenticated users is not
            // enough to skip the grant.
            if (!principalID.equals("ALL_PRINCIPALS@PUBLIC"))
            {
                AccessControlEntry aceAuthedUsers = fse.getAccessControlEntry("AUTHENTICATED@PUBLIC");
                if (aceAuthedUsers.isReadable())
                {
                    return;
                }
            }
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }

        // A principal that cannot be found skips this check and goes straight to the grant.
        Principal prin = PrincipalManager.findPrincipalBase(principalID);
        if (prin != null)
        {
            if (ctx.isEntryReadable(fse, prin))
            {
                return;
            }
        }
        AccessControlEntry acePrincipalId = fse.getAccessControlEntry(principalID);
        // Directory entries are updated through the multi-argument setAccessControlEntry; other
        // entries only get the readable flag.
        if (acePrincipalId instanceof DirectoryAccessControlEntry)
        {
            DirectoryAccessControlEntry dacePrincipalId = (DirectoryAccessControlEntry) acePrincipalId;
            dacePrincipalId.setAccessControlEntry(
                    true, Boolean.TRUE, null, null, null, Boolean.TRUE, null, null, null);
        }
        else
        {
            acePrincipalId.setReadable(true);
        }
    
    }

    /**
     * Grants principalID first. With bMakePublic, it also grants ALL_PRINCIPALS@PUBLIC, a call
     * that returns early when everyone can already read.
     */
    public static void makeFileSystemEntryReadable(FileSystemEntry fse, String principalID, boolean bMakePublic) throws BridelinException {

        makeFileSystemEntryReadable(fse, principalID);
        if(!bMakePublic) return;
        makeFileSystemEntryReadable(fse, "ALL_PRINCIPALS@PUBLIC");

    }

    /**
     * Grants write access to principalID unless it is already covered. For
     * "ALL_PRINCIPALS@PUBLIC", only the public entry is checked; for any other id, including null,
     * only the authenticated entry is. The entry owner and a null id never receive a grant.
     */
    public static void makeFileSystemEntryWriteable(FileSystemEntry fse, Context ctx, String principalID) throws BridelinException {

        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);
            boolean alreadyCanAccess;
            
            if (principalID != null && principalID.equals("ALL_PRINCIPALS@PUBLIC"))
            {
                AccessControlEntry aceAllUsers = fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
                alreadyCanAccess = aceAllUsers.isWriteable();
            }
            else
            {
                AccessControlEntry aceAuthedUsers = fse.getAccessControlEntry("AUTHENTICATED@PUBLIC");
                alreadyCanAccess = aceAuthedUsers.isWriteable();
            }
            if (alreadyCanAccess)
            {
                return;
            }
            
            // The owner's own entry is neither checked nor changed.
            if (principalID != null && !principalID.equals(fse.getEntryOwnerPrincipalID()))
            {
                AccessControlEntry acePrincipalId = fse.getAccessControlEntry(principalID);
                if (acePrincipalId.isWriteable()) return;
            }
        }
        finally
        {
            BridelinContextUtil.restoreSecurityManager(ctx);
        }

        // Runs after the override has been restored. Directory entries use the multi-argument
        // setter; other entries use setWriteable.
        if (principalID != null && !principalID.equals(fse.getEntryOwnerPrincipalID()))
        {
            AccessControlEntry acePrincipalId = fse.getAccessControlEntry(principalID);
            if (acePrincipalId instanceof DirectoryAccessControlEntry)
            {
                DirectoryAccessControlEntry dacePrincipalId = (DirectoryAccessControlEntry) acePrincipalId;
                dacePrincipalId.setAccessControlEntry(
                        true, null, Boolean.TRUE, null, null, null, Boolean.TRUE, null, null);
            }
            else
            {
                acePrincipalId.setWriteable(true);
            }
        }

    }
    
    public static String getContentOfFileSystemEntry(FileSystemEntry entry, Context ctx) throws Exception
	{
        // A null entry yields an empty string rather than an exception.
        String strFileContents = "";
		if (entry != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				// The entry is resolved again by its name, so it must still be readable through
				// ctx and lie in an enabled content area. The bytes are decoded as UTF-8.
				downloadFile(entry.getName(), bos, ctx);
			}
			finally
			{
				// Closing a ByteArrayOutputStream has no effect on its buffer, so toString still
				// returns the data after close.
				bos.close();
			}
			strFileContents = bos.toString("UTF-8");
		}
		
		return strFileContents;
	}
	
	/**
	 * Returns the nearest enclosing folder of entry. If entry is a directory, 
	 * then returns entry. If entry is a file, then returns the parent of entry.
	 * If entry is null, then returns root ("/")
	 * @param entry
	 * @return
	 */
	public static String getNearestFolderPath(FileSystemEntry entry)
	{
	    if (entry == null)
	    {
	        return "/";
	    }
	    
	    if (entry instanceof FileSystemFile)
	    {
	        return FileSystemUtil.getParentFullName(entry.getName());
	    }
	    
	    return entry.getName();
	}

    /**
     * Sets the course or organization file system quota
     * @param course  The course to set.  If <code>null</code>, nothing is done.
     * @param quota  The new quota value.  If the new quota value is less than
     *        the current used capacity, <code>newQuota</code> is not
     *        modified and an exception is thrown.
     */
    public static void setDirectoryQuota(Course course, long quota, boolean createIfNull)
        throws BridelinException
    {
        if(null == course)
        {
            return;
        }

        Context context = null;
        FileSystemDirectory fsd = null;
        Boolean qpf = null;
        try
        {
            context = BridelinContextUtil.getContext();
            BridelinContextUtil.overrideSecurityManager(context);
            String courseDirName = 
                ContentSystemServiceExFactory.getInstance().
                    getDocumentManagerEx().getHomeDirectory(course); 
            // The home directory comes from the document manager, and the lookup runs with the
            // security manager overridden.
            fsd = (FileSystemDirectory)FileSystem.findEntry(BridelinData.getVirtualServer(), courseDirName, false, context);
            if(fsd != null)
            {          
                // Only a positive quota below the current size is rejected, for example a quota of
                // 500 with 800 in use. The context is rolled back and an IllegalStateException
                // with the localized message is thrown. Because it is not a BridelinException, the
                // catch below does not log it, but finally still releases the context.
                if(quota > 0 && quota < fsd.getEntrySize())
                {
                    BridelinContextUtil.rollbackContext(context);                
                    BbResourceBundle admin = 
                        BundleManagerFactory.getInstance().getBundle("admin");
                    String quotaSize = admin.getString(
                          "admin.settings.diskquota.insufficient", 
                          new String[]{Long.valueOf(quota).toString(), 
                                       course.getCourseId()}); 
                    throw new IllegalStateException(quotaSize);
                }
                
                try
                {
                    // The quota-protected flag is cleared only around setQuota and restored in
                    // finally. If reading the flag throws, qpf stays null and nothing is restored.
                    qpf = fsd.isDirectoryQuotaProtected();
                    fsd.changeQuotaProtectedFlag(false);
                    // Zero is stored as -1, so setDirectoryQuota(course, 0, false) on an existing
                    // directory sets the quota to -1. Negative values pass through unchanged.
                    quota = (0l == quota) ? -1 : quota;
                    fsd.setQuota(quota);
                }
                finally
                {
                    if(null != qpf)
                    {
                        fsd.changeQuotaProtectedFlag(qpf);
                    }
                }
            }
            //If the course directory is not present and createIfNull is true then create it
            else if(createIfNull)
            {
                VirtualServer vs = BridelinData.getVirtualServer(); 
                // A missing directory is created only when createIfNull is set, with the quota
                // passed as given, so 0 is not turned into -1 here. Otherwise a missing directory
                // is left as is, with no error.
                BridelinSetup.createCourseRootDirectory(vs, course, context, quota);
            }
        }
        catch(BridelinException e)
        {
            // Bridelin errors are rolled back, logged and rethrown. In every case, finally
            // releases the context and restores the override.
            BridelinContextUtil.rollbackContext(context);
            LogServiceFactory.getInstance().logError(e.getMessage(), e);
            throw e;
        }
        finally
        {
            BridelinContextUtil.releaseContext(context);
            BridelinContextUtil.restoreSecurityManager(context);
        }
    }
}
