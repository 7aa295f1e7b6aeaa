package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.cms.artifact.BaseArtifact;
import blackboard.cms.artifact.CircularReferenceException;
import blackboard.cms.artifact.SaveArtifactException;
import blackboard.cms.artifact.impl.ArtifactManagerImpl;
import blackboard.cms.util.CSConfig;
import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Artifact Document Manager provides a delegate for Artifact Document related 
 * operations, backed by the ArtifactManager.
 */
public class ArtifactDocumentManagerImpl implements ArtifactDocumentManager
{
  /**
   * Verify if Content Artifact functionality and tools are enabled.
   * @return boolean
   */
  public boolean isContentArtifactEnabled()
  {
    // First verify if CS is enabled and then Artifact setting value.
    if(!CSConfig.isContentSystemEnabled())
    {
      // Artifacts depend on the content system. When it is off, the artifact setting is not
      // consulted.
      return false;
    }
    
    return ContentSystemSettings.Feature.Artifacts.isAvailable();
  }
  
	/**
	 * Verify if Artifact Discovery is enabled via the Artifact and Discovery settings.
	 * @return boolean
	 */
	public boolean isContentArtifactDiscoveryEnabled()
	{
    // First verify if Artifacts are enabled and then Artifact Discovery setting value.
    if(!isContentArtifactEnabled())
    {
      // Discovery is never reported as enabled unless artifacts themselves are enabled.
      return false;
    }
    
		return ContentSystemSettings.Feature.ArtifactDiscover.isAvailable();
	}
	
	/**
	 * Get the Content Artifact for the id passed in as the String.
	 * @param strContent The String can be an Artifact id or legacy Html/Text
	 * @return the Artifact content or the passed in Html/Text
	 * @throws FileSystemException 
	 */
	public String getArtifactTextForLearningObject(String strContent, boolean bDetailed) throws FileSystemException
	{
	  String strFormattedContent = strContent;
	  
	  // The input is treated as an id only when it starts exactly with the artifact prefix.
	  // Anything else takes the legacy Html/Text path.
	  if(getIsStoredAsArtifact(strContent))
	  {
	    // Get the Content Artifact document for the id passed in 
	    ArtifactFile artifact = getArtifactContentForLearningObject(strContent, bDetailed, null);
	    
	    // If no artifact is found, the id string itself is returned unchanged.
	    if(artifact != null)
	    {
	      strFormattedContent = artifact.getContent();
	    }
	  }
	  else
	  {
	    // Legacy Html/Text may still contain embedded artifact references, and these are expanded
	    // here.
	    strFormattedContent = getContentForLearningObject(strContent, bDetailed);
	  }
	 
	  return strFormattedContent;
	}
	
	/**
	 * Get the Content Artifact file for the id.
	 * Set the properties in the ArtifactFile and return the ArtifactFile object.
	 * @param strContent The String can be an Artifact id or legacy Html/Text.
	 * @param bDetailed boolean for formatting the content artifact.
	 * @param parentId id of the parent entry
	 * @return ArtifactFile
	 * @throws FileSystemException 
	 */
	public ArtifactFile getArtifactContentForLearningObject(String strContent, boolean bDetailed, final String parentId) throws FileSystemException
	{
    final BbResourceBundle error = BundleManagerFactory.getInstance().getBundle("cs_errors");
		// Stays null for empty input or for anything that is not an artifact id after trimming.
		ArtifactFile artifact = null;
		
		// Valid artifact id should start with @X@artifact_ (ignoring surrounding whitespace)
		if(StringUtil.notEmpty(strContent) && strContent.trim().startsWith("@X@artifact_"))
		{
  		ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
  	
  		try
  		{
  			// Get the Content Artifact document for the id passed in 
        artifact = artifactManager.getArtifactContentForLearningObject(strContent, bDetailed, parentId);
  		}
      catch(CircularReferenceException cre)
      {
        // Circular references get a localized message that names the embedded child. This catch
        // must stay ahead of the general one.
        throw new FileSystemException(error.getString(cre.getMessageKey(), new String[] { cre.getEmbeddedChildName() }), cre);
      }
  		catch (Exception e)
  		{
        // Any other failure is rethrown as a FileSystemException that keeps the cause's message.
        throw new FileSystemException(e.getMessage(), e);
  		}
		}
		
		return artifact;
	}
	
	/**
	 * Get the Html/Text content for the Artifact from Learning Object tools.
	 * @return String
	 * @throws FileSystemException 
   */
  public String getContentForLearningObject(String strToolContent, boolean bDetailed) throws FileSystemException
	{
      String strResult = strToolContent;
      
      // Null or empty content is returned exactly as passed in.
      if(!StringUtil.isEmpty(strToolContent))
      {
        ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
        
        try
        {
          // Content with no embedded artifact is returned unchanged.
          if(ArtifactManagerImpl.hasEmbeddedArtifact(strToolContent))
          {
            strResult = artifactManager.getContentForLearningObject(strToolContent, bDetailed);
          }
        }
        catch(CircularReferenceException cre)
        {
          final BbResourceBundle error = BundleManagerFactory.getInstance().getBundle("cs_errors");
          throw new FileSystemException(error.getString(cre.getMessageKey(), new String[] { cre.getEmbeddedChildName() }), cre);
        }
        catch(Exception e)
        {
          throw new FileSystemException(e.getMessage(), e);
        }
      }
      
      return strResult;
	}
	
	/**
	 * Save the Html/Text as an Artifact for the Learning Object tools.
	 * @return String Artifact Id surrounded by prefix/suffix tags
	 * @throws FileSystemException 
	 */
	public String saveArtifactForTools(ArtifactFile artifact) throws FileSystemException
	{
    // An empty string, not null, is returned when the artifact is null.
    String strFormattedPlaceholder = "";
    final BbResourceBundle error = BundleManagerFactory.getInstance().getBundle("cs_errors");
    
    if(artifact != null)
    {
      try
      {
    		ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
    		
          // Save the html/text content as Artifact with the given name, path and content type
    		strFormattedPlaceholder = artifactManager.saveArtifactForTools(artifact);
      }
      catch(SaveArtifactException sae)
      {
        // Known save failures carry a bundle key for a localized message. Unknown ones keep their
        // own message.
        if(sae.isKnownException())
        {
          throw new FileSystemException(error.getString(sae.getMessageKey()), sae);
        }
        else
        {
          throw new FileSystemException(sae.getMessage(), sae);
        }
      }
      catch(CircularReferenceException cre)
      {
        throw new FileSystemException(error.getString(cre.getMessageKey(), new String[] { cre.getEmbeddedChildName() }), cre);
      }
      catch(Exception e)
      {
        throw new FileSystemException(e.getMessage(), e);
      }
    }
    
		return strFormattedPlaceholder;
	}
  
  /**
   * Save the Html/Text as an Artifact for the Learning Object tools.
   * @return String Artifact Id surrounded by prefix/suffix tags
   * @throws FileSystemException 
   */
  public String saveArtifactForTools(String name, String path, String type, String content, boolean overwriteIfSameName, final String entryId) throws FileSystemException
  {
    // Builds the artifact and delegates, so both overloads share the same exception mapping.
    final BaseArtifact artifact = new BaseArtifact(name, path, type, content, overwriteIfSameName, entryId);
      
    return saveArtifactForTools(artifact);
  }
  
  /**
   * Check if a String is stored as an Artifact.
   * @param strContent
   * @return boolean
   */
  public boolean getIsStoredAsArtifact(String strContent)
  {
    // Unlike getArtifactContentForLearningObject, the input is not trimmed here, so a leading
    // space makes the result false.
    boolean bIsArtifact = false;
    
    // Valid artifact id should start with @X@artifact_
    if(StringUtil.notEmpty(strContent) && strContent.startsWith("@X@artifact_"))
    {
      bIsArtifact = true;
    }
    
    return bIsArtifact;
  }
  
  /**
   * Populate the ArtifactFile without saving to the backend.
   * @return ArtifactFile
   */
  public ArtifactFile populateArtifactFile(String name, String path, String type, String content, boolean overwriteIfSameName, final String entryId)
  {
    // Only builds the object and saves nothing.
    return new BaseArtifact(name, path, type, content, overwriteIfSameName, entryId);
  }
  
  /**
   * Get the list of content artifacts by their artifact type.
   * @param strArtifactType
   * @return List<SimpleCSItem>
   * @throws Exception 
   */
  public List<SimpleCSItem> getContentArtifactsByType(String strArtifactType) throws Exception
  {
    // Stays empty when the type name is empty or unknown to ArtifactType.
    List<SimpleCSItem> resultList = new ArrayList<SimpleCSItem>();
    
    // Verify if a valid value for the artifact type was provided.
    if(StringUtil.notEmpty(strArtifactType) && ArtifactType.fromName(strArtifactType) != null)
    {
      ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
      
      try
      {
        // Get the matching artifacts documents
        resultList = artifactManager.getContentArtifactsByType(strArtifactType);
      }
      catch(Exception e)
      {
        // Manager failures surface as FileSystemException even though the throws clause is wider.
        throw new FileSystemException(e.getMessage(), e);
      }
    }
    
    return resultList;
  }
  
  /**
   * Get the formatted Artifact for the given entry id.
   * @return ArtifactFile formatted with updated content.
   * @throws FileSystemException 
   */
  public ArtifactFile getFormattedArtifactById(String strEntryId, boolean bDetailed) throws FileSystemException
  {
    // Null is returned for an empty entry id.
    ArtifactFile artifact = null;
      
    if(StringUtil.notEmpty(strEntryId))
    {
      ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
      
      try
      {
        artifact = artifactManager.getFormattedArtifactById(strEntryId, bDetailed);
      }
      catch(CircularReferenceException cre)
      {
        final BbResourceBundle error = BundleManagerFactory.getInstance().getBundle("cs_errors");
        throw new FileSystemException(error.getString(cre.getMessageKey(), new String[] { cre.getEmbeddedChildName() }), cre);
      }
      catch(Exception e)
      {
        throw new FileSystemException(e.getMessage(), e);
      }
    }
      
    return artifact;
  }
  
  /**
   * Detect the file references in the content and update the file name
   * with the file reference with CSFP URL.
   * @param strFilePath
   * @return String
   * @throws FileSystemException
   */
  public String getResolvedFileContent(String strFilePath) throws FileSystemException
  {
    try
    {
      final ArtifactManager aMgr = ArtifactManagerFactory.getInstance();
      
      return aMgr.getResolvedFileContent(strFilePath);
    }
    catch(Exception exc)
    {
      // Every manager failure, including unchecked ones, is wrapped as a FileSystemException.
      throw new FileSystemException(exc.getMessage(), exc);
    }
  }
  
  /**
   * Detect the file references in the content and update the file name
   * with the file reference with CSFP URL.
   * @param strContent
   * @return String
   * @throws FileSystemException
   */
  public String getResolvedFileContent(String strContent, String strFileId) throws FileSystemException
  {
    try
    {
      final ArtifactManager aMgr = ArtifactManagerFactory.getInstance();
      
      return aMgr.getResolvedFileContent(strContent, strFileId);
    }
    catch(Exception exc)
    {
      throw new FileSystemException(exc.getMessage(), exc);
    }
  }
  
  /**
   * Get the metadata attributes content for the given file content.
   * @param strContent file xml content
   * @see blackboard.cms.artifact.ArtifactManager#getMetadataAttributesContent(String)
   * @throws FileSystemException
   */
  public String getMetadataAttributesContent(String strContent) throws FileSystemException
  {
    try
    {
      final ArtifactManager aMgr = ArtifactManagerFactory.getInstance();
      return aMgr.getMetadataAttributesContent(strContent);
    }
    catch(Exception exc)
    {
      throw new FileSystemException(exc.getMessage(), exc);
    }
  }
}
