package blackboard.cms.metadata;

import blackboard.cms.metadata.impl.CSFormManagerImpl;
import blackboard.platform.api.PublicAPI;

/**
 * Factory class that returns a CSFormManager instance.
 * 
 * 
 */
@PublicAPI
public class CSFormManagerFactory
{
  /**
   * Get instance.
   * 
   * @return instance
   */
  public static CSFormManager getInstance()
  {
    // Every call returns the one instance created when the class loads. The field is
    // package-visible and not final, so code in this package can replace it for all callers.
    return _mgr;
  }

  static CSFormManager _mgr = new CSFormManagerImpl();

}
