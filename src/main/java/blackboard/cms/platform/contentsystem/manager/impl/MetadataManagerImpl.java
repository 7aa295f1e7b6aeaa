/*
 * Bridges content-system files, metadata picker records and the Bridelin file store, covering
 * storage, XML export and import, and HTML rendering of picked metadata. Save and marshal methods
 * mostly delegate to the metadata picker manager and its XML persister or loader, first choosing a
 * content area from the Id's data type. The rendering methods build HTML either from stored static
 * values or, when a preference is in synch, by loading the file's current metadata through a
 * Bridelin context and formatting each field with the form marshaller. Every method that takes a
 * Bridelin context releases it in a finally block, and the SOG cleanup also overrides and then
 * restores the security manager around its search.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.metadata.BridelinMetadataToSOGRelationship;
import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.cms.metadatapicker.service.MetadataPickerManager;
import blackboard.cms.metadatapicker.service.MetadataPickerManagerFactory;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlLoader;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlPersister;
import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.servlet.form.IViewableElement;
import blackboard.servlet.form.struts.UIFormMarshaller;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless: each call loads its managers from factories, so calls need no order and share no
 * instance data.
 */
public class MetadataManagerImpl implements MetadataManager
{
  /* (non-Javadoc)
   * @see blackboard.cms.platform.contentsystem.manager.MetadataManager#removeSOGAlignmentAttributes(java.util.List, java.sql.Connection)
   */
  public void removeSOGAlignmentAttributes(List<Id> sogIdList, Connection conn) throws PersistenceException
  {
    // A null or empty list returns before any context is acquired, so no security override takes
    // place.
    if(sogIdList == null || sogIdList.isEmpty()) return;
    
    Context context = null;
    try
    {
      //set the ims_adv_goal_association attribute to any file whose ims_adv_goal_association references a sogId in the sogIdList 
      Properties props = new Properties();
      String attributeName = "ims_adv_goal_association";
      // The search criterion is the attribute name mapped to the id list in the string form
      // BridelinMetadataToSOGRelationship builds, which matches files referencing any of those SOG
      // ids.
      props.setProperty(attributeName, BridelinMetadataToSOGRelationship.convertIdListToString(sogIdList));
      List<FileSystemEntry> result = null;
      context = BridelinContextUtil.getContext();
      // have to override the security manager/context to let regular users do
      // searching
      BridelinContextUtil.overrideSecurityManager(context);
      try
      {
        // A failed search is not rethrown: the context is rolled back,
        // ExceptionUtil.checkForThreadDeath inspects the throwable, and a warning is logged, so
        // result stays null.
        result = CriterionSearchUtil.searchFileSystem(props, context);
      }
      catch (Throwable e)
      {
        BridelinContextUtil.rollbackContext(context);
        ExceptionUtil.checkForThreadDeath(e);
        LogServiceFactory.getInstance().log(
            "Failed in calling FileSystemSearchUtil.searchFileSystem(): " + e.getMessage(),
            LogService.Verbosity.WARNING);
      }
      // Returning here still runs the finally block, so the context is released and the security
      // manager restored even when the search failed.
      if (result == null) return;          
      
      for(FileSystemEntry entry : result)
      {
        // Each matching file has the listed SOG ids removed from the attribute, using the caller's
        // connection.
        BridelinMetadataToSOGRelationship.remove(entry, context, sogIdList, attributeName, conn);
      }
    }    
    finally
    {
      // Release comes before restoring the security manager, and both run on every path out of the
      // try, including an early return.
      BridelinContextUtil.releaseContext(context);
      BridelinContextUtil.restoreSecurityManager(context);
    }    
  }

  public void saveMetadata(final Properties props, final String bridelinId)throws PersistenceException
  {
    try
    {
      // Conversion and save run inside one named database transaction. Any exception, including a
      // PersistenceException from the save, is wrapped in a new PersistenceException.
      ConnectionManager.getDefaultInstance().performTransaction(
          new DatabaseTransaction("tx:saveMetadata")
          {

            public void run(Connection con) throws PersistenceException, ValidationException
            {
              BridelinMetadata mdObj = MetadataManagerFactory.getInstance().convertFromProperties(props);
              MetadataManagerFactory.getInstance().save(mdObj, bridelinId);
            }
          });
    }
    catch (Exception exc)
    {
      throw new PersistenceException("metadata persistence failed", exc);
    }
  }

  /**
   * Insert user preferences and attributes from the Content System's data store to the database
   * @param userPref - the user preferences
   * @param attrValues - a list of attributes and values
   * @param parentId - the id of the content system entity
   * @throws PersistenceException
   */
  public void saveMetadataAndUserPreferences(IMetadataPickerUserPreference userPref, List<IMetadataPickerAttributeValues> attrValues, Id parentId) throws PersistenceException
  {
    // Passes the arguments unchanged to the picker manager, which does the storing.
    MetadataPickerManagerFactory.getInstance().saveMetadataAndUserPreferences(userPref, attrValues, parentId);
  }
  
  /**
   * Retrieve user preferences and attributes from the database and put it into an element to be written to XML
   * @param contentSystemId - the id of the content system entity
   * @param doc to marshal to
   * @return the XML representation of the object
   */
  public Element marshallPickerAttributeValuesElement(Id contentSystemId, Document doc)
  {
    ContentArea contentArea = null;
    // Discussion board messages and their attachments map to DISCUSSIONBOARD, and every other data
    // type to COURSECONTENT. The preference and the values are looked up under this area.
    if (contentSystemId.getDataType() == Message.DATA_TYPE || contentSystemId.getDataType() == MessageAttachment.DATA_TYPE)
    {
      contentArea = ContentArea.DISCUSSIONBOARD;
    }
    else
    {
      contentArea = ContentArea.COURSECONTENT;
    }
    
    MetadataPickerManager mgr = MetadataPickerManagerFactory.getInstance();
        
    MetadataPickerUserPreference pref = mgr.getUserPreference(contentSystemId, contentArea);
    
    List<MetadataPickerAttributeValues> attValues = null;
    // A missing preference is treated like one that is out of synch, so static values are
    // exported.
    if (pref == null || !pref.getInSynch())
    {
      // data is static
      attValues = mgr.getStaticAttrAndValues(contentSystemId, contentArea);
    }
    else
    {
      // data is dynamic
      attValues = mgr.getAttrAndValues(contentSystemId, contentArea);
      
      // Replacing field ID with field name
      for (MetadataPickerAttributeValues attribute: attValues)
      {
        try
        {
          // The field is loaded by id so its persistent label can replace the id. The id is then
          // cleared, so the exported attribute names the field instead of pointing at a database
          // row.
          Field field = ((FieldDbLoader)FieldDbLoader.Default.getInstance()).loadById(attribute.getFieldId());
          attribute.setAttributeName(field.getPersistentLabel());
          attribute.setFieldId(null);
        }
        catch (PersistenceException pex)
        {
          // If the field cannot be loaded, the error is logged and that attribute keeps its field
          // id and original name. The remaining attributes are still processed.
          LogServiceFactory.getInstance().logError("Archival process could not load field.", pex);
        }
      }
    }
    
    MetadataPickerXmlPersister persister = MetadataPickerManagerFactory.getXmlPersister();
    // Returns the element built against doc. Whether it is attached to the document is left to the
    // persister.
    Element childElement = persister.persist(attValues, doc);
    
    return childElement;
  }
  
  /**
   * Retrieve user preferences from the database and put them into an element to be written to XML
   * @param contentSystemId - the id of the content system entity
   * @param doc to marshal to
   * @return the XML representation of the object
   */
  public Element marshallPickerUserPreferenceElement(Id contentSystemId, Document doc)
  {
    ContentArea contentArea = null;
    // Uses the same data-type rule as the attribute export to choose the area.
    if (contentSystemId.getDataType() == Message.DATA_TYPE || contentSystemId.getDataType() == MessageAttachment.DATA_TYPE)
    {
      contentArea = ContentArea.DISCUSSIONBOARD;
    }
    else
    {
      contentArea = ContentArea.COURSECONTENT;
    }
    
    MetadataPickerManager mgr = MetadataPickerManagerFactory.getInstance();
        
    MetadataPickerUserPreference pref = mgr.getUserPreference(contentSystemId, contentArea);
    
    MetadataPickerXmlPersister persister = MetadataPickerManagerFactory.getXmlPersister();
    // The preference is passed as loaded, even when none exists for this id and area.
    Element childElement = persister.persist(pref, doc);
    
    return childElement;
  }
  
  /**
   * Unmarshall a user preference element into a user preference object
   * @param rootElement to marshal to
   * @return user preference object
   */
  @Override
  public MetadataPickerUserPreference unmarshallPickerUserPreferenceElement(Element rootElement)
  {
    //... unpack the element into objects
    
    MetadataPickerXmlLoader xmlLoader = MetadataPickerManagerFactory.getXmlLoader();
    
    // Delegates to the XML loader, the inverse of the preference marshalling above.
    return xmlLoader.loadMetadataPickerUserPreference(rootElement);
  }
  
  /**
   * Unmarshall a root element into a list of attribute collection objects
   * @param rootElement to marshal to
   * @return list of attribute collection objects
   */
  public List<Object> unmarshallPickerAttributeValuesElement(Element rootElement)
  {
    // The loader returns the parsed attribute collections as a list of plain objects.
    MetadataPickerXmlLoader xmlLoader = MetadataPickerManagerFactory.getXmlLoader();
    
    //... unpack the element into objects
    return xmlLoader.loadMetadataPickerAttributeValues(rootElement);
  }
  
  public StringBuilder renderStatic(Map<String, String> metadataValues, String displayFormatStr) throws Exception
  {
    // The format string is upper-cased and matched against the enum constants. For example
    // "tabular" becomes TABULAR, and a name with no matching constant makes Enum.valueOf throw
    // IllegalArgumentException.
    IMetadataPickerUserPreference.FormatType displayFormat = IMetadataPickerUserPreference.FormatType.valueOf(displayFormatStr.toUpperCase());
    // Each map key is a field id string, turned into an attribute with that field's label and the
    // map value.
    List<MetadataPickerAttributeValues> values = createMetadataAttributeValues(metadataValues);
    
    StringBuilder sbAppend = new StringBuilder();
    
    // Tabular output puts each attribute on its own paragraph with a visible italic name. Any
    // other format gives the inline layout.
    if (displayFormat == IMetadataPickerUserPreference.FormatType.TABULAR)
    {
      sbAppend.append("<div style='border-left: 1px solid rgb(101, 124, 163); margin: 0pt 0pt 6px 12px; padding-left: 3px; font-size: 90%;'>");
      
      for(MetadataPickerAttributeValues attrVal: values)
      {
        // The value is HTML-escaped, and a null value is shown as an empty string.
        sbAppend.append("<p style='margin: 0pt; padding: 1px 0pt;'><span style='font-style: italic; color: rgb(68, 68, 68);'>" + attrVal.getAttributeName() + ":</span> " + StringEscapeUtils.escapeHtml(StringUtil.valueOf(attrVal.getAttributeValue(), "")) + "</p>");
      }
    }
    // default is linear
    else
    {
      sbAppend.append("<div style='border-left: 1px solid rgb(101, 124, 163); border-bottom: 1px solid rgb(101, 124, 163); display: inline; padding-left: 3px; font-size: 90%;'>");
      for(MetadataPickerAttributeValues attrVal: values)
      {
        // In the linear layout the name span is hidden with display: none, so only the values show
        // inline.
        sbAppend.append("<p style='display: inline;'><span style='display: none;'>" + attrVal.getAttributeName() + ":</span> " + StringEscapeUtils.escapeHtml(StringUtil.valueOf(attrVal.getAttributeValue(), "")) + "</p>");
      }
    }
    // Closes the wrapper div opened by either branch.
    sbAppend.append("</div>");
    return sbAppend;
  }
  
  public StringBuilder renderDynamic(String filePath, Map<String, String> metadataValues, String displayFormatStr) throws Exception
  {
    // Same format parsing as renderStatic, so an unknown name throws before a context is acquired.
    IMetadataPickerUserPreference.FormatType displayFormat = IMetadataPickerUserPreference.FormatType.valueOf(displayFormatStr.toUpperCase());
    Context context = null;
    StringBuilder sbAppend = new StringBuilder();
    
    try
    {
      context = BridelinContextUtil.getContext();
      // The file is located by its request path, and its stored metadata is loaded to supply the
      // values shown below.
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(filePath, context);
      
      BridelinMetadata value = MetadataManagerFactory.getInstance().load(fse);
      
      List<MetadataPickerAttributeValues> values = createMetadataAttributeValues(metadataValues);
      
      String className = null;
      switch(displayFormat)
      {
        case TABULAR:
          // Layout is chosen with a CSS class here rather than the inline styles used by
          // renderStatic.
          className = "md_tabular";
          break;
        default:
          className = "md_linear";
      }
      
      sbAppend.append(String.format("<div class='%s'>", className));
      
      for(MetadataPickerAttributeValues attrVal: values)
      {
        Id fieldId = attrVal.getFieldId();
        
        // Only the field ids taken from the map's keys matter here. The form marshaller builds a
        // viewable element for each field against the loaded metadata, and its display value is
        // written after the label.
        Field field = ((FieldDbLoader)FieldDbLoader.Default.getInstance()).loadById(fieldId);
        
        IViewableElement element = (IViewableElement)UIFormMarshaller.getInstance().createElement(field, value, "Metadatapicker");
        
        sbAppend.append(String.format("<p><span>%s:</span>%s</p>", attrVal.getLabel(), element.getDisplayValue()));
      }
      
      sbAppend.append("</div>");
    }
    finally
    {
      // Released whether rendering succeeds or throws. Exceptions still propagate to the caller.
      BridelinContextUtil.releaseContext(context);  
    }
    
    return sbAppend;
  }
  
  /**
   * Builds one attribute per map entry, in the map's iteration order. An empty map gives an empty
   * list.
   */
  private static List<MetadataPickerAttributeValues> createMetadataAttributeValues(Map<String, String> fieldIdAndValueMap)
  {
    try
    {
      ArrayList<MetadataPickerAttributeValues> list = new ArrayList<MetadataPickerAttributeValues>();
      
      for(Map.Entry<String, String> entry: fieldIdAndValueMap.entrySet())
      {
        MetadataPickerAttributeValues mdataAttrVal = new MetadataPickerAttributeValues();
        
        String fieldIdStr = entry.getKey();
        
        Id fieldId = Id.generateId(Field.DATA_TYPE, fieldIdStr);
        
        String value = entry.getValue();
        
        // Loaded only to copy the field's label onto the attribute.
        Field field = ((FieldDbLoader)FieldDbLoader.Default.getInstance()).loadById(fieldId);
        
        mdataAttrVal.setFieldId(fieldId);
        mdataAttrVal.setLabel(field.getLabel());
        mdataAttrVal.setAttributeValue(value);
        
        list.add(mdataAttrVal);
      }
      
      return list;
    }
    catch (Exception e)
    {
      // Any failure, such as a field that cannot be loaded, is logged and rethrown unchecked. One
      // bad id aborts the whole list.
      LogServiceFactory.getInstance().logError("Error creating metadata attributes", e);
      
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Returns the MetadataPickerArtifact value
   * for a single content item in an artifact
   * 
   * @param filePath
   * @param metadataValues
   * @param displayFormatStr
   * @return
   * @throws Exception
   */
  public StringBuilder getMetadataPickerArtifactValue(String filePath, Map<String, String> metadataValues, String displayFormatStr) throws Exception
  {
    // Encodes the content item as a '#'-separated string: each field id in external form followed
    // by a colon, then the format string as given, then the path. For example, keys A and B with
    // "tabular" and "/f" give "A':B':#tabular#/f", where A' and B' are the external ids. An empty
    // map gives "#tabular#/f".
    StringBuilder attrValues = new StringBuilder();
    
    for (String fieldIdStr : metadataValues.keySet())
    {
      // Only the keys are read. The map's values are not part of the result.
      Id fieldId = Id.generateId(Field.DATA_TYPE, fieldIdStr);
      // Create atributes list string
      attrValues.append(fieldId.toExternalString() + ":");
    }
    
    // next value
    attrValues.append("#");
    
    // display format - linear or tabular
    attrValues.append(displayFormatStr);
    // next value
    attrValues.append("#");
    
    // file path
    attrValues.append(filePath);
    
    return attrValues;
  }
  
  /**
   * Builds the metadata attributes content through the artifact manager
   * 
   * @param strContent
   * @return String
   * @throws Exception
   */
  public String getMetadataAttributesContent(String strContent) throws Exception
  {
    ArtifactManager artifactManager = ArtifactManagerFactory.getInstance();
    // Delegates to the artifact manager, which produces the content from the given string.
    return artifactManager.getMetadataAttributesContent(strContent);
  }
  
  
  /**
   * Display metadata from the DB for read mode
   * 
   * @param fileId
   * @param fileName
   * @param contentArea
   * @return String
   */
  public String displayMetadata(Id fileId, String fileName, MetadataManager.ContentArea contentArea)
  {
    // Without a stored preference for this file and area there is nothing to show, so an empty
    // string is returned and no values are loaded.
    MetadataPickerUserPreference userPref = MetadataPickerManagerFactory.getInstance().getUserPreference(fileId, contentArea);
    
    if (userPref == null)
    {
      return "";
    }
    
    StringBuilder sbAppend = new StringBuilder();
    
    String cssClass = null;
    // The stored format picks the CSS class. TABULAR gets md_tabular, and every other format falls
    // back to md_linear.
    switch (userPref.getMetadataFormat())
    {
      case TABULAR:
        cssClass = "md_tabular";
        break;
      default:
        cssClass = "md_linear";
    }
    
    sbAppend.append(String.format("<div class='%s'>", cssClass));
    
    // Load metadata picker data from DB
    List<MetadataPickerAttributeValues> metadataPickerAttributeValues = MetadataPickerManagerFactory.getInstance().getStaticAttrAndValues(fileId, contentArea);
    
    if (!userPref.getInSynch())
    {
      // Out of synch: the stored values are shown, HTML-escaped, with null written as an empty
      // string.
      for (MetadataPickerAttributeValues attrVal : metadataPickerAttributeValues)
      {
        sbAppend.append(String.format("<p><span>%s:</span>%s</p>", attrVal.getLabel(), StringEscapeUtils.escapeHtml(StringUtil.valueOf(attrVal.getAttributeValue(), ""))));
      }
    }
    else
    {
      Context context = null;
      try
      {
        context = BridelinContextUtil.getContext();
        // In synch: each field's value comes from the file's current metadata in the store,
        // formatted by the form marshaller.
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(fileName, context);
        BridelinMetadata value = MetadataManagerFactory.getInstance().load(fse);
        
        for (MetadataPickerAttributeValues attrVal : metadataPickerAttributeValues)
        {
          Id fieldId = attrVal.getFieldId();
          Field field = ((FieldDbLoader) FieldDbLoader.Default.getInstance()).loadById(fieldId);
          IViewableElement element = (IViewableElement) UIFormMarshaller.getInstance().createElement(field, value, "Metadatapicker");
          sbAppend.append(String.format("<p><span>%s:</span>%s</p>", attrVal.getLabel(), StringUtil.valueOf(element.getDisplayValue(), "")));
        }
      }
      catch (Exception e)
      {
        // Errors are printed rather than thrown. Paragraphs already appended stay, and the closing
        // div is still added, so the caller gets well-formed partial output.
        e.printStackTrace();
      }
      finally
      {
        // The context is released whether or not the lookup succeeded.
        BridelinContextUtil.releaseContext(context);
      }

    }
    sbAppend.append("</div>");

    return sbAppend.toString();
  }


  /**
   * Parse the metadata picker content and save it together with the user preferences
   * 
   * @param metadataString
   * @param fileId
   * @param synchronised
   * @param displayFormat
   * @param contentArea
   * @throws PersistenceException
   */
  public void saveMetadataAndUserPreferences(String metadataString, Id fileId, String synchronised, String displayFormat, MetadataManager.ContentArea contentArea) throws PersistenceException
  {
    // The manager parses the raw picker content into a map from field id to value, and the map
    // overload below does the saving.
    Map<String, String> fieldIdsAndValues = MetadataPickerManagerFactory.getInstance().parseAndStrip(metadataString);

    saveMetadataAndUserPreferences(fieldIdsAndValues, fileId, synchronised, displayFormat, contentArea);
  }

  public void saveMetadataAndUserPreferences(Map<String, String> fieldIdsAndValues, Id fileId, String synchronised, String displaFormat, MetadataManager.ContentArea contentArea) throws PersistenceException
  {
    // Only a case-insensitive "true" enables synch. Null or any other text gives false.
    boolean isSynch = "true".equalsIgnoreCase(synchronised);

    // The display format is passed through unparsed, unlike in the render methods.
    MetadataPickerManagerFactory.getInstance().saveMetadataAndUserPreferences(fieldIdsAndValues, fileId, isSynch, displaFormat, contentArea);
  }
}
