package blackboard.cms.access;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Extended interface version for {@link ObjectAvailable}. 
 * DO NOT MAKE ANY INTERFACE CHANGES IN {@link ObjectAvailable}. IF AN ADDITIONAL METHOD IS REQUIRED, 
 * ADD IT TO THIS CLASS.
 */
public interface ObjectAvailableEx extends ObjectAvailable {

  /**
   * Loads CS resource links from DB based upon parent Id, resource Id and revision Id.
   */
  List<CSResourceLink> loadResourceLinksByParentIdAndResourceIdAndRevisionId( Id parentId, String resourceId,
      int revisionId ) throws PersistenceException;

}
