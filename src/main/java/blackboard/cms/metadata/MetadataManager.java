package blackboard.cms.metadata;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.forms.Form;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Content metadata Manager Interface.
 * 
 *  
 */
@PublicAPI
public interface MetadataManager
{
  /**
   * Definition of "io" text file type for collission handling of metadata.
   *  
   */
  public static final String COLLISION = "x-bb-collision-97c235664ff84badb77e55d6c26e4852";


  /**
   * Loads a piece of metadata for the fileEntry.
   * 
   * @param fileEntry the file system entry
   * @return a metadata instance
   * @throws PersistenceException on error
   */
  BridelinMetadata load(FileSystemEntry fileEntry) throws PersistenceException;

  /**
   * Loads the metadata for the bridelin item, localized for the given context.
   * 
   * @param fileEntry the file system entry
   * @param ctx bridelin Context
   * @return the loaded metadata
   * @throws PersistenceException on error
   */
  BridelinMetadata load(FileSystemEntry fileEntry, Context ctx) throws PersistenceException;

  /**
   * Converts the metadata properties into a metadata object (BridelinMetadata)
   * 
   * @param props the properties
   * @return an equivalent metadata object
   * @throws PersistenceException
   */
  BridelinMetadata convertFromProperties(Properties props) throws PersistenceException;

  /**
   * Converts the metadata object (BridelinMetadata) into a partial properties object.
   * 
   * @param data the metadata object to convert
   * @return a properties object.
   */
  Properties convertToProperties(BridelinMetadata data);

 
  /**
   * Converts the list of metadata objects into a properties object.
   * 
   * @param data the metadata objects to convert
   * @return a properties object.
   */
  Properties convertToProperties(List<BridelinMetadata> data);

  /** 
   * Loads the metadata for the bridelin item that matches the given id.
   * 
   * @param pkid the id (as the String)
   * @return the metadata
   * @throws KeyNotFoundException no id found
   * @throws PersistenceException on error
   */
  BridelinMetadata load(String pkid) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the metadata for the FileSystemEntry from the File 
   * @param fse the item we're loading
   * @param file the physical location of the xml
   * @throws PersistenceException
   */
  void loadFromFile(FileSystemEntry fse, File file) throws PersistenceException;

  /**
   * Loads the metadata for the FileSystemEntry from the File 
   * @param fse the item we're loading
   * @param file the physical location of the xml
   * @param onlyNullValues if true, will only set values that are null.  Basically, if the user changed it, the xml value wont be loaded
   * @param sharedPrefix if the same metadata can be used by multiple systems trying to load the same metadata with different data, if the metadata is written with this prefix value AND onlyNullVales the user modified value won't be overridden
   * @throws PersistenceException
   */
  void loadFromFile(FileSystemEntry fse, File file, boolean onlyNullValues, String sharedPrefix) throws PersistenceException;

  /**
   * Persists the metadata to a file.
   * 
   * @param fse the file system item whose metadata to write
   * @param file the destination for the xml
   * @param name the name of the group to write
   * @throws PersistenceException on datastore error
   */
  void persistToFile(FileSystemEntry fse, File file, String name) throws PersistenceException;

  /**
   * Loads the metadata for the given parent directory that will be used for its contents by default.
   * 
   * @param parentDir the directory whose metadata to load
   * @return the metadata
   * @throws PersistenceException on error
   */
  BridelinMetadata loadFolderDefaults(FileSystemEntry parentDir) throws PersistenceException;
  
  /**
   * Saves the metadata for the bridelin item.
   * 
   * @param data the metadata object to save
   * @param fid the file system entry whom the metadata describes
   * @throws PersistenceException on error
   */
  void save(BridelinMetadata data, FileSystemEntry fid) throws PersistenceException;

  /**
   * Saves the metadata for the bridelin item.
   * 
   * @param data the metadata object to save
   * @param dir the directory where the given entry is the directories parent
   * @param options type of metadata it is. Either folder or folder contents 
   * @throws PersistenceException on error
   */
  void save(BridelinMetadata data, FileSystemDirectory dir, Options options) throws PersistenceException;
  
  /**
   * Saves the metadata for the bridelin item having the given id.
   * 
   * @param data the metadata object to save
   * @param pkid the id of the file system entry whom the metadata describes
   * @throws PersistenceException on error
   * @throws KeyNotFoundException no id found
   */
  void save(BridelinMetadata data, String pkid) throws KeyNotFoundException, PersistenceException;

  /**
   * Saves the metadata for the bridelin item having the given id, with the given options as to its type.
   * 
   * @param data the metadata object to save
   * @param pkid the id of the file system entry whom the metadata describes
   * @param options type of metadata it is. Either folder or folder contents 
   * @throws PersistenceException on error
   * @throws KeyNotFoundException no id found
   */
  @Transaction
  void save(BridelinMetadata data, String pkid, Options options) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a value of certain BridelinMetadata member with the given id.
   * 
   * @param id the pk of the item
   * @param prop the member of the xymetadata object we're interested in
   * @return the property value
   * @throws KeyNotFoundException if data not found
   * @throws PersistenceException on error
   */
  String loadProperty(String id, String prop) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a value of certain BridelinMetadata member for the given entry.
   * 
   * @param fse the file system entry whom the metadata describes
   * @param prop the member of the xymetadata object we're interested in
   * @return the property value
   * @throws KeyNotFoundException if data not found
   * @throws PersistenceException on error
   */
  String loadProperty(FileSystemEntry fse, String prop) throws KeyNotFoundException, PersistenceException;

  /**
   * Saves the metadata associated with the an id.
   * 
   * @param id the oid of the metadata item
   * @param prop the bridelin metadata member to save
   * @param value the value of the member to save
   * @throws PersistenceException  if an error occurs
   * @throws KeyNotFoundException if data not found
   */
  void saveProperty(String id, String prop, String value) throws KeyNotFoundException, PersistenceException;

  /**
   * Saves a property associated with the entry.
   * 
   * @param entry the entry being associated with the metadata
   * @param prop the property to modify
   * @param value the new value
   * @throws PersistenceException on error
   * @throws KeyNotFoundException if data not found
   */
  void saveProperty(FileSystemEntry entry, String prop, String value) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns whether the file is associated with xmetadata
   * @param form the form to see if it has metadata from.  Null means all
   * @param entry the file's filesystementry
   * @param ctx the context checking.  Null means doesnt matter
   * @return wheter or not the entry is associated with metadata
   * @throws PersistenceException
   */
  boolean hasMetadata(Form form, FileSystemEntry entry, Context ctx) throws PersistenceException;

  /**
   * Retrieve an attribute definition's form association.
   * 
   * @param forms list of forms that are being disassociated
   * @return a map of attribute names to attributes that are being disassociated
   * @throws PersistenceException from underlying call
   */
  HashMap<String,Id> getFormAttributeMapping(List<Form> forms) throws PersistenceException;


  /**
   * Metadata save options.
   * 
   *  
   */
  public static enum Options  {
	  /**
	   * These constant names belong to the public API. Renaming or reordering them changes name()
	   * and ordinal() for callers that store or compare them.
	   */
	  FOLDER,
	  /**
	   * The save javadoc describes the options as either folder or folder contents. Pass one of
	   * these values when the metadata applies to the items inside a directory rather than to the
	   * directory itself.
	   */
	  FOLDER_CONTENTS,
	  FOLDER_CONTENTS_FULL
  };
  
}
