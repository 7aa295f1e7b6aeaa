/*
 * Base availability implementation, used for unregistered types and extended by each typed one: it
 * always reports available, has no application name, keeps the user id for subclasses, and loads
 * resource links only under the given parent id.
 */
package blackboard.cms.access;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public class ObjectAvailableImpl implements ObjectAvailableEx {

  private final Id _userId;

  /**
   * objId is not stored here; subclasses load their own object from it.
   */
  public ObjectAvailableImpl( Id objId, Id userId ) {
    super();
    _userId = userId;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public String getAppName() {
    return null;
  }

  protected Id getUserId() {
    return _userId;
  }

  @Override
  public List<CSResourceLink> loadResourceLinksByParentIdAndResourceIdAndRevisionId( Id parentId, String resourceId,
      int revisionId ) throws PersistenceException {
    CSResourceLinkDAO dao = new CSResourceLinkDAO();
    return dao.loadByParentIdAndResourceIdAndRevisionId( parentId, resourceId, revisionId );
  }
}
