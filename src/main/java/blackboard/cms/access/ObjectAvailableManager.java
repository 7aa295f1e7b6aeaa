package blackboard.cms.access;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.data.CSResourceLinkWrapper;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.cms.util.CSConfig;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.datamanager.ConferenceManagerFactory;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.observer.ObserverManagerFactory;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.util.List;

/**
 * Proxy to act as a gatekeeper to objects. Call this manager to decide whether the current user
 * may access a resource through its parent object. The Access enum represents the two results:
 * Allow grants access; Check means the manager could not grant access and the decision is left
 * to the general access checks.
 * 
 */
public class ObjectAvailableManager {
	/**
	 * Compared by exact equality, so a content type with parameters does not count as HTML.
	 */
	private static final String HTML_MIME = "text/html";
	public static enum Access { Allow, Check };
	/**
	 * The session key is this prefix followed by the parent's external id; the stored value is
	 * "true".
	 */
	private static final String TRUSTED_PARENT_PREFIX = "trustedparentid";

	/**
	 * Order of checks: folder reachability, the effective user, course links, registered parent,
	 * then the object's own rule. Any exception is logged and yields Check, never Allow.
	 */
	public static Access isAvailable(ResourceURL resourceUrl) {
		Context ctx = ContextManagerFactory.getInstance().getContext();
    Id parentId = resourceUrl.getParentId();
    if( Id.isValid( parentId ) && ctx.hasUserContext() ) {
        try {
        	// First, check that the requested entry is reachable from the linked resource
        	if( !isRelativeLinkOrFolderAccessAllowed( resourceUrl ) ) {
        		return Access.Check;
        	}
        	
          User ctxUser = ctx.getUser();
          User user = null;
          
					boolean isObserver = ObserverUtil.isObserver( ctxUser );
					// Both system roles count as guest when the user has no membership in the
					// linked course.
					boolean isSystemGuest = ctxUser.getSystemRole() == User.SystemRole.GUEST || ctxUser.getSystemRole() == User.SystemRole.USER;
          
          // Observers are judged as the user they currently observe; with no observee the result
          // is Check.
          if( isObserver ) {
          	user = ObserverManagerFactory.getInstance().getCurrentObservee( ctxUser );
          }
          else {
          	user = ctxUser;
          }
          
          if( user == null ) {
          	return Access.Check;
          }
          
          // We have at least one user in context. Create the proper ObjectAvailable class for the contained type and check availability
          ObjectAvailable obj = ObjectAvailableFactory.get().getObjectAvailable( parentId, user.getId() );
          
          // Now, we need to make sure that some resource that could be in multiple courses is
          // not treated as if it belongs to a single course. So, we get the list of resources
          // and go through the list.  If at least one course in that list is accessible,
          // we'll allow it.
          if ( !doesResourceBelongToAccessibleCourse( parentId, obj.getAppName(),  resourceUrl, user, obj, isObserver, isSystemGuest ) ) {
						return Access.Check;
					}
          
          // Always allow access if the object is trusted
          if (isParentIdTrusted(ctx, parentId)){
          		return Access.Allow;
          }
          
          return obj.isAvailable() ? Access.Allow : Access.Check;
        }
        catch ( Exception e ) {
          LogServiceFactory.getInstance().logInfo( "Unexpected exception Or Invalid URL typed", e );
        }
      }

    return Access.Check;
  }

	/**
	 * True as soon as one linked course passes the e-reserves path check, has a guest allowed in
	 * or an available membership, and, when appName is set, shows both the tool and the object.
	 * Links without a valid course id, or whose course is not found, are skipped.
	 */
	private static boolean doesResourceBelongToAccessibleCourse ( Id parentId, String appName, ResourceURL resourceUrl, 
			User user, ObjectAvailable obj, boolean isObserver, boolean isSystemGuest ) throws PersistenceException {
		// The cast needs every factory product to implement ObjectAvailableEx, which
		// ObjectAvailableImpl does.
		List<CSResourceLink> links = ((ObjectAvailableEx)obj).loadResourceLinksByParentIdAndResourceIdAndRevisionId( parentId, resourceUrl.getLinkResourceId(), resourceUrl.getLinkResourceVersion() );
  	if ( links.isEmpty() ) {
			// With no direct links, the fallback is one link for the resource in the parent's
			// course whose parent is an AsiObject or a Forum.
			CSResourceLink csrLink = getResourceLink( parentId, resourceUrl );
			if ( csrLink == null ) {
				return false;
			} else {
				links.add( csrLink );
			}
		}
  	
  	for ( CSResourceLink link : links ) {
  		Id linkCourseId = link.getCourseId();
  		if ( Id.isValid( linkCourseId ) ) {
  			Course course = null;
  			try {
  				course = CourseDbLoader.Default.getInstance().loadById( linkCourseId );
  			} catch ( KeyNotFoundException  pe ) {
  				continue;
  			}
  			if ( course != null && isEReservesAccessAllowed( course, resourceUrl ) ) {
  				CourseMembership cm = null;
	  			try {
		  			cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId( linkCourseId, user.getId() );
	  			} catch ( KeyNotFoundException  pe ) { }
  				// With no membership, the user is a guest only through the system role.
  				boolean isGuest = ( cm != null && RoleUtil.isGuestRole( cm.getRole() ) ) ||
  														( cm == null && isSystemGuest );
  				if ( ( isGuest && course.getAllowGuests() ) ||
  						 ( cm != null && cm.getIsAvailable() ) ) {
  					// Without an app name, course access alone grants the link.
  					if ( StringUtil.notEmpty( appName ) ) {
			  			boolean isAppVisible = NavigationApplicationUtil.isCourseAppVisibleToUser(course, user, cm, appName);
			  			boolean isObjectVisible = isObjectVisibleToUser( obj, isObserver, isGuest );
		  				if ( isAppVisible && isObjectVisible ) {
			  				return true;
		  				}
		  			} else {
		  				return true;
		  			}
		  		}
  			}
  		}
  	}
  	return false;
	}

	/**
	 * Only content items carry guest and observer flags; every other type is visible. The observer
	 * flag is checked before the guest flag.
	 */
	private static boolean isObjectVisibleToUser ( ObjectAvailable obj, boolean isObserver, boolean isGuest ) {
		boolean isObjectVisible = true;
		if ( obj instanceof ContentAvailable ) {
			ContentAvailable cntAvailable = ((ContentAvailable)obj);
			isObjectVisible = ( isObserver ? cntAvailable.isObserverAllowed() : ( isGuest ? cntAvailable.isGuestAllowed() : true ) );
		}
		return isObjectVisible;
	}
	
	/**
	 * Both the requested entry and the linked resource must resolve. A linked file allows only the
	 * same name, or relative links from HTML; a linked directory allows entries at or below it.
	 */
	private static boolean isRelativeLinkOrFolderAccessAllowed( ResourceURL resourceUrl )
			throws Exception {
		com.bridelin.security.api.Context ctx = BridelinContextUtil.getContext();
		BridelinContextUtil.overrideSecurityManager( ctx );
		try {
			// For a given permanent Id, find its file system entry
			FileSystemEntry fse = null;
			if ( StringUtil.notEmpty( resourceUrl.getPermanentId() ) ) {
				fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(resourceUrl.getPermanentId(), ctx);
			}
			
			// For a given resource id, find its file system entry
			FileSystemEntry fseResource = null;
			if ( StringUtil.notEmpty( resourceUrl.getLinkResourceId() ) ) {
				fseResource = BridelinFileSystemUtil.findFileSystemEntryByRequest(resourceUrl.getLinkResourceId(), ctx);
			}

			if ( fse == null || fseResource == null ) {
				return false;
			}
			
			if ( fseResource instanceof FileSystemFile ) {
				// A linked file never grants access to a directory.
				if ( fse instanceof FileSystemDirectory ) {
					return false;
				}
				
				// For a non-HTML file only the same entry name passes: a link to a/b.pdf allows a
				// request for a/b.pdf only.
				if ( !HTML_MIME.equals( fseResource.getFileContentType() ) &&
						 !fse.getName().equals( fseResource.getName() ) ) {
					return false;
				}
				
				// An HTML file may reach other files through relative links, so the request is
				// checked against the parent's links.
				if (HTML_MIME.equals( fseResource.getFileContentType() ) ) {
					return isRelativeLinkInHtmlAllowed(resourceUrl, fse, ctx);
				}

				return true;
			} else {//This must be a FileSystemDirectory
				// We allow access to a sub-directory if the resource's directory is a super set
				// For example, link 1, 1/2, 1/2/3, 1/4 are in CS_RESOURCE_LINK table. If "resource B" - a permanent id
				// points to a file under 1/2/3. Even though it is not directly in the table. We would like to allow access
				// to this permanent id.
				// But it is not allowed in the other direction. For example, link 1/2/3 is in the CS_RESOURCE_LINK table.
				// "Resource A" - a permanent id, points to file under 1, resource id points to 1/2/3. That doesn't seem correct.
				if ( isSameOrUnderDirectory( fse.getName(), fseResource.getName() ) ) {
					return true;
				}
				return false;
			}
		} finally {
			// Runs on every exit, including exceptions, so the security manager override never
			// outlives this call.
			BridelinContextUtil.releaseContext( ctx ); 
			BridelinContextUtil.restoreSecurityManager( ctx );
		}
	}

	/**
	 * Checks if the permanent id requested from an html file matches a resource link of the parent.
	 * If not, it checks if any directory pointed to by the parent's resource links contains the
	 * requested entry. For example, if file "a/b/c/d.txt" is under a linked directory "a/b",
	 * then we allow access to that file.
	 * @param resourceUrl
	 * @param htmlFse
	 * @param ctx
	 */
	private static boolean isRelativeLinkInHtmlAllowed( ResourceURL resourceUrl, FileSystemEntry htmlFse, com.bridelin.security.api.Context ctx )
			throws Exception
  {
		// Does not even know what this file is
		if ( htmlFse == null ) {
			return false;
		}
  	// We only check the subdir if the current resource id file is a file
  	// other than a folder. Doesn't make sense if a sub folder is used as
  	// a resource id and another sub folder points to it.
  	Id parentId = resourceUrl.getParentId();
  	// The parent itself is tried first, then, for content items, each attached content file as the
  	// parent.
  	boolean eval = evaluateRelativeLinkByParentId( parentId, resourceUrl, htmlFse, ctx );
  	if ( eval ) {
  		return true;
  	}
  	
  	if ( parentId.getDataType().equals( Content.DATA_TYPE ) ) {
  		List<ContentFile> cFiles = ContentFileDbLoader.Default.getInstance().loadByContentId( parentId );
  		for( ContentFile cFile : cFiles ) {
  			if ( evaluateRelativeLinkByParentId( cFile.getId(), resourceUrl, htmlFse, ctx ) ) {
  				return true;
  			}
  		}
  	}
  	return false;
  }
  
	/**
	 * Passes when the requested permanent id and version are linked directly from the parent, or
	 * when a directory linked from the parent contains the requested entry.
	 */
	private static boolean evaluateRelativeLinkByParentId( Id parentId, ResourceURL resourceUrl, FileSystemEntry htmlFse, com.bridelin.security.api.Context ctx )
  {
		// Is parent id not valid
		if ( !Id.isValid( parentId ) ) {
			return false;
		}
		
		// htmlFse cannot be null here; the caller has already checked it.
		CSResourceLinkDAO dao = new CSResourceLinkDAO();
    List<CSResourceLink> list = dao.loadByParentIdAndResourceIdAndRevisionId(parentId, resourceUrl.getPermanentId(), resourceUrl.getVersion());
    if( !list.isEmpty() ) {
    	return true;
    }
    
    list = dao.loadByCourseIdAndParentId( Id.UNSET_ID, parentId );
    FileSystemEntry linkFse = null;
    for( CSResourceLink link : list ) {
    	String resId = link.getResourceId();
    	try {
    		linkFse = BridelinFileSystemUtil.findFileSystemEntryByRequest( resId, ctx );
    	} catch (Exception e) {
    		//Assume there is no such directory.
    	}
    	if( linkFse instanceof FileSystemDirectory ) {
    		if( isSameOrUnderDirectory( htmlFse.getName(), linkFse.getName() ) ) {
   				return true;
    		}
    	}
    }
    return false;
  }
	/**
	 * Matches the directory itself or entries below it; the added "/" keeps siblings out. Example:
	 * "a/b" matches "a/b" and "a/b/c.txt" but not "a/bc/d.txt". A null argument never matches.
	 */
	private static boolean isSameOrUnderDirectory( String path, String dirPath ) {
		if ( path == null || dirPath == null ) {
			return false;
		}
		if ( path.equals( dirPath ) ) {
			return true;
		}
		String prefix = dirPath.endsWith( "/" ) ? dirPath : dirPath + "/";
		return path.startsWith( prefix );
	}

	/**
	 * determine if the file contains link to a ereserves with copied course
	 * @param crs
	 * @param resourceURL
	 * @return true if the file does not contain ereserves location or the location belongs to the course
	 */
	private static boolean isEReservesAccessAllowed(Course crs, ResourceURL resourceURL ) {

		// Only locations under the e-reserves directory are restricted. With the check enabled, a
		// course with id C1 needs a location starting with the e-reserves directory followed by
		// "/C1/".
		String fseFullPath = resourceURL.getLocation();
		if (fseFullPath != null && fseFullPath.startsWith(BridelinData.getEReservesDirName())) {
			if (crs == null) {
				return  false;
			} else {
				String courseId = crs.getCourseId();
				if( CSConfig.getCopyEReservesLinkCheckEnabled() ) {
					return  fseFullPath.startsWith(BridelinData.getEReservesDirName() + "/" + courseId + "/");
				} else {//if ereserves link check is not enabled, should return true
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the first link whose parent is an AsiObject or a Forum, or null if there is none.
	 */
	private static CSResourceLink getResourceLink( Id parentId, ResourceURL resourceUrl ) throws PersistenceException {
		CSResourceLink link = null;
		List<CSResourceLinkWrapper> wrapperLinks = new CSResourceLinkDAO().loadWrapperLinksWithCoursesByResourceIdAndCourseId( resourceUrl.getLinkResourceId(), getCourseId( parentId ) );
		for( CSResourceLinkWrapper wrapper : wrapperLinks ) {
			if( wrapper.getLink().getParentId().getDataType().equals( AsiObject.DATA_TYPE ) || wrapper.getLink().getParentId().getDataType().equals( Forum.DATA_TYPE ) ) {
				link = wrapper.getLink();
				break;
			}
		}
		return link;
	}

	/**
	 * Only content and forum parents resolve a course, a forum through its conference; other types
	 * give null.
	 */
	private static Id getCourseId( Id parentId ) throws PersistenceException {
		Id courseId = null;
		if( parentId.getDataType().equals( Content.DATA_TYPE ) ) {
			Content content = ContentDbLoader.Default.getInstance().loadById( parentId );
			courseId = content.getCourseId();
		} else if( parentId.getDataType().equals( Forum.DATA_TYPE ) ) {
			Id conferenceId = ForumDbLoader.Default.getInstance().loadById( parentId ).getConferenceId();
			Conference conference = ConferenceManagerFactory.getInstance().loadById( conferenceId );
			courseId = conference.getCourseId();
		}
		return courseId;
	}
	
	/**
	 * Registered only when the session value is exactly "true"; a failed lookup is logged and
	 * counts as not registered.
	 */
	private static boolean isParentIdTrusted(Context ctx, Id parentId) {
    boolean isRegistered = false;
    try {
    	String contentFileKey = ctx.getSession().getGlobalKey( TRUSTED_PARENT_PREFIX + parentId.toExternalString() );
      if( "true".equals( contentFileKey ) ) {
        isRegistered = true;
      }
    }
    catch( PersistenceException pe ) {
      LogServiceFactory.getInstance().logError( "Failed to lookup user reference to " + parentId.toExternalString(), pe );
    }
		return isRegistered;
	}
	
	/**
	 * Marks the parent in the current session so later checks for it skip the object's own rule.
	 * Invalid ids are ignored, and failures are logged, not thrown.
	 */
	public static void registerTrustedParentId ( Id parentId ) {
		if (Id.isValid(parentId)) {	
			try {
				ContextManagerFactory.getInstance().getContext( ).getSession( )
						.setGlobalKey( TRUSTED_PARENT_PREFIX + parentId.toExternalString(), "true" );
			}
			catch ( PersistenceException pe ) {
				LogServiceFactory.getInstance( ).logError(
						"Failed to register user reference to parentId " + parentId.toExternalString(), pe );
			}
		}
	}

}
