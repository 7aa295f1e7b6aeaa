package blackboard.cms.metadata;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormManager;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.Connection;
import java.util.List;

/**
 * Interface to provide access to Content System objects.
 * 
 * 
 */
@PublicAPI
public interface CSFormManager extends FormManager
{
  /**
   * This overload runs on the given connection. Both overloads declare a plain Exception, so
   * callers must catch broadly.
   */
  public void copyHeavyForm(Form componentForm, String srcPath, String destPath, String name, Connection db) throws Exception;

  /**
   * Same copy as the overload above, but with no connection supplied by the caller.
   */
  public void copyHeavyForm(Form componentForm, String srcPath, String destPath, String name) throws Exception;

  /**
   * Get List of forms a specific EntityDataType.
   * 
   * @param type DataType to Find Forms for
   * @return list of Forms
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  List<Form> loadAvailableFormsByEntityDataType(DataType type) throws PersistenceException, KeyNotFoundException;

  /**
   * Get forms available for an EntityDataType by ID.
   * 
   * @param typeId id of the DataType to find forms for
   * @return list of Forms
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  List<Form> loadAvailableFormsByEntityId(String typeId) throws PersistenceException, KeyNotFoundException;

  /**
   * Get forms for a Directory.
   * 
   * @param dir directory to find forms for
   * @return list of Forms
   * @throws PersistenceException
   */
  List<Form> loadAvailableFormsByDirectory(FileSystemDirectory dir) throws PersistenceException;

  /**
   * Associate a form with a list of Entities (Filesystem entry ids)
   * 
   * @param formId Id of form to associate
   * @param entityIds list of entityIds to associate form with
   * @throws PersistenceException
   * @throws ValidationException 
   */
  void associateFormWithEntities(Id formId, List<String> entityIds) throws PersistenceException, ValidationException;
  
  /**
   * Disassociate form with entity (file system entry)
   * @param formId Id of form for disassociation
   * @throws PersistenceException
   * @throws KeyNotFoundException 
   */
  void disassociateFormFromEntities(Id formId) throws PersistenceException, KeyNotFoundException;

  /**
   * Returns the resources tied to formId through associateFormWithEntities.
   * loadFormEditableObjectsCount counts only those that also have a metadata entry, so it can be
   * smaller than this list's size.
   */
  List<Resource> loadAssociatedEntities(Id formId) throws PersistenceException;
  
  /**
   * Returns count of associated entities to the given form that have a "metadata"
   * file system entry.  This is the number of objects that should be "updated" when
   * the form is.
   * 
   * @param formId id of form
   * @return number of objects to update
   * @throws PersistenceException
   */
  int loadFormEditableObjectsCount(Id formId) throws PersistenceException;
  
  /**
   * Check an entity to see if it has metadata entries.
   * 
   * @param entity entity to check
   * @param ctx user security context
   * @return true if metadata is found
   * @throws KeyNotFoundException
   * @throws PersistenceException 
   */
  boolean hasMetadataEntries (FileSystemEntry entity, Context ctx) throws KeyNotFoundException, PersistenceException;  
  
}
