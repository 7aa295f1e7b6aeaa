/*
 * Keeps a relationship from a BridelinMetadata object to a list of Ids by storing their external
 * strings, each followed by "::", in one named property. Reads use the object's attribute map
 * first and fall back to the metadata manager. Persist and remove first load the stored property,
 * then merge or filter in memory and save through the manager. The manager is keyed by the file
 * system entry when one is set, otherwise by the Bridelin id. The name given to setName is the key
 * for both the attribute and the stored property.
 */
package blackboard.cms.metadata;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import blackboard.persist.metadata.RelationshipAnnotation;
import blackboard.persist.metadata.StringRelationship;
import blackboard.platform.api.PublicAPI;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RelationshipAnnotation(isXmlId = true, isFileRelationship = false)
@PublicAPI
public class BridelinMetadataStringRelationship implements StringRelationship<BridelinMetadata>
{
  public static final String DELIMITER = "::";
  /**
   * Attribute and property key; null until setName is called.
   */
  private String _name;

  public String getName()
  {
    return _name;
  }

  public void setName(String nameValue)
  {
    this._name = nameValue;
  }

  @Override
  public List<Id> getRelatedObjects(BridelinMetadata objValue) throws PersistenceException
  {
    return getRelatedObjects(objValue, null);
  }

  @Override
  public List<Id> getRelatedObjects(BridelinMetadata objValue, Connection con) throws PersistenceException
  {
    String propValue = null;
    propValue = objValue.getBbAttributes().getSafeString(getName());
    // The attribute map wins. The store is read only when the attribute is empty and a Bridelin id
    // exists. An empty final value gives an empty list, and the Connection is not used.
    if ((StringUtil.isEmpty(propValue)) && 
      (StringUtil.notEmpty(objValue.getBridelinId())))
    {
      propValue = MetadataManagerFactory.getInstance().loadProperty(objValue.getBridelinId(), this._name);
    }
    return convertStringToList(propValue);
  }

  @Override
  public void persist(BridelinMetadata parentObj, List<Id> objValue) throws PersistenceException
  {
    persist(parentObj, objValue, null);
  }

  @Override
  public void persist(BridelinMetadata parentObj, List<Id> objValue, Connection con) throws PersistenceException
  {
    // A null or empty request writes nothing, so this method never clears the property.
    if ((objValue == null) || (objValue.isEmpty())) {
      return;
    }

    String propValue = "";
    try
    {
      if (parentObj.getFileSystemEntry() != null) {
        propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getFileSystemEntry(), this._name);
      } else {
        propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getBridelinId(), this._name);
      }
      // Stored ids are appended to the caller's own list, so the list passed in changes.
      // Duplicates are then dropped by external string, keeping the first: stored "a::" with
      // request [b] gives [b, a], encoded as "b::a::".
      objValue.addAll(convertStringToList(propValue));

      objValue = removeDuplicates(objValue);
    }
    catch (Exception exc)
    {
      throw new PersistenceException(exc.getMessage(), exc);
    }
    String requestValue = convertIdListToString(objValue);
    // Writes only when the merged string differs from the stored one. Stored "a::" with request
    // [a] merges to [a] and encodes back to "a::", so neither the attribute nor the store is
    // updated.
    if ((!StringUtil.isEmpty(requestValue)) && (!(StringUtil.isEqual(requestValue, propValue))) )
    {
      parentObj.getBbAttributes().setString(getName(), requestValue);

      if (parentObj.getFileSystemEntry() != null)
        MetadataManagerFactory.getInstance().saveProperty(parentObj.getFileSystemEntry(), this._name, requestValue);
      else
        MetadataManagerFactory.getInstance().saveProperty(parentObj.getBridelinId(), this._name, requestValue); 
    }
  }

  public void remove(Id parentId, Connection con) throws PersistenceException
  {
  }

  public void remove(Id parentId) throws PersistenceException {
    remove(parentId, null);
  }

  @Override
  public void remove(BridelinMetadata parentObj, List<Id> objValue) throws PersistenceException
  {
    remove(parentObj, objValue, null);
  }

  @Override
  public void remove(BridelinMetadata parentObj, List<Id> objValue, Connection con) throws PersistenceException
  {
    // The stored value is rewritten even when nothing matched. It becomes "" once every id has
    // been removed.
    String propValue = null;
    if (parentObj.getFileSystemEntry() != null)
      propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getFileSystemEntry(), this._name);
    else {
      propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getBridelinId(), this._name);
    }
    List<Id> list = convertStringToList(propValue);

    list = filterList(list, objValue);

    propValue = convertListToString(list);

    if (parentObj.getFileSystemEntry() != null)
      MetadataManagerFactory.getInstance().saveProperty(parentObj.getFileSystemEntry(), this._name, propValue);
    else
      MetadataManagerFactory.getInstance().saveProperty(parentObj.getBridelinId(), this._name, propValue);
  }

  public DataType getRelationDataType()
  {
    return BridelinMetadata.DATA_TYPE;
  }

  /**
   * Each external string is written followed by "::", so two ids give "x::y::". An item is skipped
   * when an equal Id is already among the map's values.
   */
  private String convertListToString(List<Id> valList)
  {
    StringBuilder sb = new StringBuilder();
    HashMap<String, Id> map = new HashMap<>();
    for (Id item : valList)
    {
      if (map.containsValue(item))
        continue;
      map.put(item.getExternalString(), item);
      sb.append(item.getExternalString());
      sb.append("::");
    }
    return sb.toString();
  }

  /**
   * Same encoding, but duplicates are detected by external string.
   */
  private String convertIdListToString(List<Id> valList)
  {
    StringBuilder sb = new StringBuilder();
    HashMap<String, String> map = new HashMap<>();
    for (Id item : valList)
    {
      String val = item.getExternalString();
      if (map.containsKey(val))
        continue;
      map.put(val, val);
      sb.append(val);
      sb.append("::");
    }
    return sb.toString();
  }

  /**
   * split drops trailing empty tokens, and the loop skips any other empty ones, such as the one
   * before a leading "::". Each token becomes an XmlId of the BridelinMetadata data type.
   */
  private List<Id> convertStringToList(String value) throws PersistenceException {
    List<Id> list = new ArrayList<>();
    if (StringUtil.isEmpty(value))
    {
      return list;
    }
    String[] tokenarray = value.split("::");
    for (String item : tokenarray)
    {
      if (StringUtil.isEmpty(item))
        continue;
      list.add(XmlId.generateId(BridelinMetadata.DATA_TYPE, item));
    }
    return list;
  }

  private List<Id> filterList(List<Id> source, List<Id> filter)
  {
    List<Id> returnList = new ArrayList<>();
    for (Id item : source)
    {
      boolean found = false;
      for (Id id : filter)
      {
        // An id is dropped when any filter id has the same external form, and source order is
        // kept.
        if (StringUtil.isEqual(id.toExternalString(), item.toExternalString()))
        {
          found = true;
          break;
        }
      }
      if (found)
        continue;
      returnList.add(item);
    }

    return returnList;
  }

  /**
   * Keeps the first id for each external string, in the original order.
   */
  private List<Id> removeDuplicates(List<Id> source)
  {
    HashMap<String, Id> map = new HashMap<>();
    List<Id> returnList = new ArrayList<>();
    for (Id item : source)
    {
      if (map.containsKey(item.getExternalString()))
        continue;
      map.put(item.getExternalString(), item);
      returnList.add(item);
    }
    return returnList;
  }
}
