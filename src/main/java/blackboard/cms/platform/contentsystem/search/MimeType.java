package blackboard.cms.platform.contentsystem.search;

import blackboard.cms.apis.FileImport;
import blackboard.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Simple enumeration of buckets of mime types
 */
public enum MimeType
{

  /**
   * Audio mime types
   */
  AUDIO("audio"),

  /**
   * Image mime types
   */
  IMAGE("image"),

  /**
   * Video mime types
   */
  VIDEO("video");

  private List<String> _mimeTypes;

  /**
   * Runs once, when the enum is initialized. Each bucket name, such as "image", is looked up in
   * the aggregate mime map and its entries collected.
   */
  MimeType(String... mimeTypes)
  {
    _mimeTypes = new ArrayList<String>();
    for (String mimeType : mimeTypes)
    {
      CollectionUtils.add(_mimeTypes, (Collection) FileImport.ServletContextStub.getMimeMapAggregate().get(mimeType));
    }
  }

  /**
   * Returns the internal list itself, so a caller's changes are seen by every user of the
   * constant.
   */
  public List<String> getMappings()
  {
    return _mimeTypes;
  }

}
