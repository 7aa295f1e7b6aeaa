/*
 * Decides a content item's availability for one user by loading, at construction, the path of
 * content items with their per-user status, plus the course table-of-contents entry found from the
 * first item of that path. isAvailable requires every loaded item to pass its status rule, the
 * guest and observer checks read the table-of-contents flags, and resource link lookups also cover
 * the content's attached files.
 */
package blackboard.cms.access;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Content availability info: a content item is available only if it and all of its
 * ancestors pass their status rules for the user.
 * 
 */
public class ContentAvailable extends ObjectAvailableImpl {
	
	private final Content _content;
	/**
	 * Stays null when loading failed or found no data, which makes isAvailable return false; an
	 * empty list instead yields true because the loop has nothing to reject.
	 */
	private List<Content> _ancestors = null;
  /**
   * Null when the path is null, empty or failed to load; the guest and observer checks then return
   * false.
   */
  private CourseToc _courseToc = null;
	
	public ContentAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		_content = (Content) objId.loadObject();
		loadAncestorsAndToc();
	}

	@Override
	public boolean isAvailable() {
		if( _ancestors == null ) {
			return false;
		}
		for( Content content : _ancestors ) {
			if( !content.getContentStatus().getPassesRule() ) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String getAppName() {
    return CourseNavigationApplicationType.CONTENT_AREA.getApplicationString();
  }
	
  public boolean isGuestAllowed () {
    return _courseToc == null ? false : _courseToc.getAllowGuests();
  }

  public boolean isObserverAllowed () {
    return _courseToc == null ? false : _courseToc.getAllowObservers();
  }

	private void loadAncestorsAndToc () {
		if( _ancestors == null ) {
			try {
				// Load the ancestor content items so we can check for 'content is available' status up to the top-level content item
				_ancestors = ContentDbLoader.Default.getInstance().loadPathAndStatus( _content.getId(), getUserId(), null );
				if ((_ancestors != null) && !_ancestors.isEmpty()) {
					// The entry is looked up from the first element of the path, so the order of
					// the loaded path decides which table-of-contents entry is used.
					_courseToc = CourseTocDbLoader.Default.getInstance().loadByContentId(_ancestors.get(0).getId());
				}
				
			} catch( KeyNotFoundException knfe  ) {
	      // data does not exist.
			} catch ( PersistenceException e ) {
				LogServiceFactory.getInstance().logInfo( "Unexpected exception ", e );
			}
		}
	}
	
	@Override
	public List<CSResourceLink> loadResourceLinksByParentIdAndResourceIdAndRevisionId( Id parentId, String resourceId, int revisionId ) throws PersistenceException {
	  CSResourceLinkDAO dao = new CSResourceLinkDAO();
    List<CSResourceLink> localList = dao.loadByParentIdAndResourceIdAndRevisionId( parentId, resourceId, revisionId );

    // Links under each of the content's files are appended, so the result holds links under the
    // content id followed by those under its file ids.
    List<ContentFile> contentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId( parentId );
    for( ContentFile contentFile : contentFiles ) {
    	localList.addAll( dao.loadByParentIdAndResourceIdAndRevisionId( contentFile.getId(), resourceId, revisionId ) );
    }
    
    return localList;
	}

}
