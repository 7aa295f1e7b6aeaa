package blackboard.cms.filesystem;

import blackboard.cms.util.CSConfig;
import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.platform.api.PublicAPI;

/**
 * Represents custom metadata associated with a CS entry
 * 
 * <p>
 * Example Usage:
 * <pre>
 * CSEntry entry;
 * CSEntryMetadata csmd = entry.getCSEntryMetadata();
 * csmd.setCustomProperty(&quot;myproperty&quot;, &quot;myvalue&quot;);
 * </pre>
 * </p>
 */

@PublicAPI
public class CSEntryMetadata
{

  /**
   * get a Standard property for this Entry (defined by CMS)
   * 
   * @param key
   *          name of property
   * @return property value
   * @throws CSFileSystemException
   */
  public String getStandardProperty(String key) throws CSFileSystemException
  {
    try
    {
      // Standard properties always live under the fixed "blackboard.com" namespace. The same key
      // under the custom namespace is a separate value.
      return this._bfmd.getCustomProperty(BB_NAMESPACE, key);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * set a Standard property for this Entry (defined by CMS)
   * 
   * @param key
   *          name of property
   * @param value
   *          value of property
   * @throws CSFileSystemException
   */
  public void setStandardProperty(String key, String value) throws CSFileSystemException
  {
    try
    {
      // Writes to the fixed standard namespace. setCustomProperty with the same key does not
      // overwrite this value.
      this._bfmd.setCustomProperty(BB_NAMESPACE, key, value);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * get a named property for this entry
   * 
   * @param key
   *          name of property
   * @return property value
   * @throws CSFileSystemException
   */
  public String getCustomProperty(String key) throws CSFileSystemException
  {
    try
    {
      // Uses the namespace captured when this object was built, not the current CSConfig value.
      return this._bfmd.getCustomProperty(this._customNameSpace, key);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * set a named property for this entry
   * 
   * @param key
   *          name of property
   * @param value
   *          value of property
   * @throws CSFileSystemException
   */
  public void setCustomProperty(String key, String value) throws CSFileSystemException
  {
    try
    {
      this._bfmd.setCustomProperty(this._customNameSpace, key, value);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * returns this instance's entry
   */
  CSEntry getCSEntry()
  {
    return this._csEntry;
  }

  CSEntryMetadata(CSEntry csEntry)
  {
    this._csEntry = csEntry;
    // The metadata is bound to the backing entry of the CSEntry passed in, once, at construction.
    this._bfmd = new BlackboardFileMetaData(this._csEntry.getFileSystemEntry());
    // Read once. A later configuration change affects only metadata objects created after it.
    this._customNameSpace = CSConfig.getCustomMetadataNameSpace();
  }


  /** BB standard metadata namespace */
  private static final String BB_NAMESPACE = "blackboard.com";

  // PRIVATE MEMBERS
  private final BlackboardFileMetaData _bfmd;

  private final CSEntry _csEntry;

  private final String _customNameSpace;
}
