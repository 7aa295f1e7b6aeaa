package blackboard.cms.metadata;

import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.FormEditable;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Calendar;

/**
 * Bridelin metadata class.
 * 
 *  
 */
@PublicAPI
public class BridelinMetadata implements IBbObject, FormEditable
{
  /** The data type of this metadata object. */
  public static final DataType DATA_TYPE = new DataType(BridelinMetadata.class);

  /**
   * Fields that are attributes are stored in the instance variable.
   */
  protected BbAttributes _bbAttributes = new BbAttributes();

  /**
   * The base name of the file this data belongs
   */
  private String _basename;

  /**
   * A unique string descriping the metadata represented by the object
   */
  private String _identifier;

  /**
   * The form ID
   */
  private Id _formId;

  /**
   * The Bridelin ID of the described item
   */
  private String _bridelinId;
  
  /**
   * The file system entry this metadata object represents
   */
  private FileSystemEntry _fse;

  /**
   * Gets the BbAttributes container for this Metadata object.
   * 
   * @return the container
   * @see blackboard.data.IBbObject#getBbAttributes()
   */
  public BbAttributes getBbAttributes()
  {
    // Returns the live container, not a copy, so changes made through it change this object.
    return _bbAttributes;
  }

  /**
   * Will validate the Metadata object values
   * @throws ValidationException never thrown
   * @see blackboard.data.IRootObject#validate()
   */
  public void validate() throws ValidationException
  {
    // no fields needed to be validated
  }

  /**
   * Will retrieve the Bridelin Metadata's data type
   * @return the DATA_TYPE
   * @see blackboard.data.IRootObject#getDataType()
   */
  public DataType getDataType()
  {
    // Every instance reports the same shared DATA_TYPE.
    return DATA_TYPE;
  }

  /**
   * The Id of the form which is associated with the content metadata object.
   * 
   * @return The Id of the Form
   */
  @ReferenceAttribute(name = "associatedFormId", type = Form.class, include = false)
  public Id getAssociatedFormId()
  {
    // Null until setAssociatedFormId is called.
    return _formId;
  }

  /**
   * Set's the assoicated form's ID for this metadata object.
   * 
   * @param formId The form Id to set
   */
  public void setAssociatedFormId(Id formId)
  {
    _formId = formId;
  }

  /**
   * Unused
   * @return an Id which is always Id.UNSET_ID
   */
  public Id getId()
  {
    // Always UNSET_ID, and setId discards its argument. A value passed to setId is never read
    // back.
    return Id.UNSET_ID;
  }

  /**
   * Unused
   * @param id The ID, which is ignored
   */
  public void setId(Id id)
  {
    // do nothing
  }

  /**
   * Unused
   * @return null
   */
  public Calendar getModifiedDate()
  {
    // Always null. setModifiedDate discards its argument, so a modification date cannot be kept on
    // this object.
    return null;
  }

  /**
   * Unused
   * @param cModifiedDate The modification date, which is ignored
   */
  public void setModifiedDate(Calendar cModifiedDate)
  {
      // do nothing
  }

  /**
   * Obsolete function.
   * @return null
   * @deprecated Unused
   */
  @Deprecated
  public Calendar getCreatedDate()
  {
    // Always null, whatever was passed to setCreatedDate.
    return null;
  }

  /**
   * Obsolete function.
   * @param cCreatedDate The date to set, which is ignored
   * @deprecated Unused
   */
  @Deprecated
  public void setCreatedDate(Calendar cCreatedDate)
  {
    // do nothing
  }

  /**
   * Gets the basename of the file we are describing via metadata. 
   * 
   * @return the name
   */
  public String getBaseName()
  {
    // Null until set here or through setFileSystemEntry, which overwrites it with the entry's
    // name.
    return _basename;
  }

  /**
   * Sets the basename of the file we are describing via metadata. 
   * 
   * @param val the base name
   */
  public void setBaseName(String val)
  {
    _basename = val;
  }

  /**
   * The IMS metadata element identifier for the file we are describing via metadata.
   * 
   * @return the string
   */
  public String getIdentifier()
  {
    return _identifier;
  }

  /**
   * Sets the IMS metadata element identifier.
   * 
   * @param val the identifier
   */
  public void setIdentifier(String val)
  {
    _identifier = val;
  }

  /**
   * Gets the Bridelin ID of the described item.
   * 
   * @return the id
   */
  public String getBridelinId()
  {
    return _bridelinId;
  }

  /**
   * Sets the Bridelin ID of the described item.
   * 
   * @param val the id
   */
  public void setBridelinId(String val)
  {
    _bridelinId = val;
  }

  /**
   * Gets the file system entry this metadata object represents.
   * 
   * @return the file system object
   */
  public FileSystemEntry getFileSystemEntry()
  {
    return _fse;
  }
  
  /**
   * Sets the file system entry this metadata object represents.  It will also set the basename
   * from the entry's name.
   * 
   * @param val the file system object
   */
  public void setFileSystemEntry(FileSystemEntry val)
  {
    _fse = val;
    // The entry is stored before its name is read. A null argument therefore leaves _fse null and
    // then throws NullPointerException. Any earlier setBaseName value is replaced, and a later
    // setBaseName call can make the base name differ from the entry's name.
    setBaseName(val.getName());
  }

}
