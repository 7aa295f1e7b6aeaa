/*
 * Links a BridelinMetadata object to standards by storing their id external strings, each followed
 * by "::", in a named property that defaults to the goal-association attribute. Reads parse the
 * stored property and resolve the ids through StandardLoader. Persist merges new ids into the
 * stored set and writes only when the set grows, while removals filter the stored ids and always
 * write back. The store is keyed by the file system entry when present, else by the Bridelin id.
 * The picker methods supply attribute definitions, a picker URL and title searches translated to
 * ids.
 */
package blackboard.cms.metadata;

import blackboard.cms.bridelin.BridelinUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PickerRelationship;
import blackboard.persist.metadata.RelationshipAnnotation;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.persist.metadata.service.Standard;
import blackboard.persist.metadata.service.StandardLoader;
import blackboard.persist.metadata.service.StandardLoaderFactory;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

@RelationshipAnnotation(isXmlId = false, isFileRelationship = false)
public class BridelinMetadataToSOGRelationship
  implements PickerRelationship<BridelinMetadata, Standard, Id>
{
  public static final String SOG_ALIGN_ATTRIBUTE_NAME = "ims_adv_goal_association";

  public static final String SOG_ID = "id";

  public static final String SOG_TITLE = "title";

  public static final String SOG_DATATYPE_KEY = "calipersog";

  /**
   * Resolved from the entity type registry when the class loads; every id parsed here uses this
   * type.
   */
  public static final DataType SOG_DATA_TYPE = EntityTypeRegistryFactory.getInstance().getDataType("calipersog");
  private static final String DELIMITER = "::";
  private static final String CONTAINS_OPERATOR = "contains";
  private String _name = "ims_adv_goal_association";

  public String getName()
  {
    return this._name;
  }

  public void setName(String nameValue)
  {
    this._name = nameValue;
  }

  @Override
  public List<Standard> getRelatedObjects(BridelinMetadata objValue) throws PersistenceException
  {
    return getRelatedObjects(objValue, null);
  }

  @Override
  public List<Standard> getRelatedObjects(BridelinMetadata objValue, Connection con) throws PersistenceException
  {
    List<Standard> result = new ArrayList<>();
    if (objValue != null)
    {
      String propValue = objValue.getBbAttributes().getSafeString(getName());
      // Results come only from the stored property. With no Bridelin id, a blank stored value or
      // no parsed ids, an empty list is returned. The Connection is not used.
      if (StringUtil.notEmpty(objValue.getBridelinId()))
      {
        propValue = MetadataManagerFactory.getInstance().loadProperty(objValue.getBridelinId(), this._name);
        if ((propValue != null) && (propValue.trim().length() > 0))
        {
          List<Id> idsList = convertStringToList(propValue);
          if ((idsList != null) && (idsList.size() > 0))
          {
            StandardLoader loader = StandardLoaderFactory.getInstance();
            result = loader.loadByIdsList(idsList);
          }
        }
      }
    }
    return result;
  }

  @Override
  public void persist(BridelinMetadata parentObj, List<Id> objValue) throws PersistenceException
  {
    persist(parentObj, objValue, null);
  }

  @Override
  public void persist(BridelinMetadata parentObj, List<Id> idsList, Connection con) throws PersistenceException
  {
    if ((idsList == null) || (idsList.isEmpty())) {
      return;
    }

    String propValue = "";
    try
    {
      if (parentObj.getFileSystemEntry() != null)
        propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getFileSystemEntry(), this._name);
      else {
        propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getBridelinId(), this._name);
      }
    }
    catch (Exception exc)
    {
      // Load failures are rethrown as PersistenceException with the cause kept.
      throw new PersistenceException("Bridelin failure encountered", exc);
    }
    boolean hasChanges = false;
    // Merging relies on Id equality in a HashSet. Stored "a::b::" with request [b] gives a union
    // of two, equal to the stored count, so nothing is written. Request [c] gives three, so the
    // caller's list is refilled with the union in HashSet order and saved.
    Set<Id> combinedSet = new HashSet<>();
    if ((propValue != null) && (propValue.length() > 0))
    {
      List<Id> savedIds = convertStringToList(propValue);
      combinedSet.addAll(savedIds);
      combinedSet.addAll(idsList);
      if (savedIds.size() != combinedSet.size())
      {
        idsList.clear();
        idsList.addAll(combinedSet);
        hasChanges = true;
      }
      else
      {
        hasChanges = false;
      }
    }
    else
    {
      // Nothing is stored yet, so the request is written as given, with duplicates dropped during
      // encoding.
      hasChanges = true;
    }

    if (hasChanges)
    {
      String requestValue = convertIdListToString(idsList);

      parentObj.getBbAttributes().setString(getName(), requestValue);

      if (parentObj.getFileSystemEntry() != null)
        MetadataManagerFactory.getInstance().saveProperty(parentObj.getFileSystemEntry(), this._name, requestValue);
      else
        MetadataManagerFactory.getInstance().saveProperty(parentObj.getBridelinId(), this._name, requestValue);
    }
  }

  public void remove(Id parentId)
  {
    remove(parentId, null);
  }

  public void remove(Id parentId, Connection con)
  {
  }

  @Override
  public void remove(BridelinMetadata parentObj, List<Id> objValue) throws PersistenceException
  {
    remove(parentObj, objValue, null);
  }

  @Override
  public void remove(BridelinMetadata parentObj, List<Id> objValue, Connection con) throws PersistenceException
  {
    // A null parent or an empty removal list is a no-op. Otherwise the value is rewritten even
    // when nothing matched.
    if ((parentObj == null) || (objValue == null) || (objValue.size() <= 0)) {
      return;
    }

    String propValue = null;
    if (parentObj.getFileSystemEntry() != null)
      propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getFileSystemEntry(), this._name);
    else {
      propValue = MetadataManagerFactory.getInstance().loadProperty(parentObj.getBridelinId(), this._name);
    }
    List<Id> list = convertStringToList(propValue);

    // removeAll matches by Id equality, not by external string.
    list.removeAll(objValue);

    propValue = convertIdListToString(list);

    if (parentObj.getFileSystemEntry() != null)
      MetadataManagerFactory.getInstance().saveProperty(parentObj.getFileSystemEntry(), this._name, propValue);
    else
      MetadataManagerFactory.getInstance().saveProperty(parentObj.getBridelinId(), this._name, propValue);
  }

  public static void remove(FileSystemEntry entry, Context ctx, List<Id> objValue, String attributeName) throws PersistenceException
  {
    remove(entry, ctx, objValue, attributeName, null);
  }

  /**
   * Works directly on a file system entry. The filtered list is saved only if the property exists,
   * and a BridelinException in the try block is wrapped as PersistenceException.
   */
  public static void remove(FileSystemEntry entry, Context ctx, List<Id> objValue, String attributeName, Connection con) throws PersistenceException
  {
    if ((entry == null) || (objValue == null) || (objValue.size() <= 0)) {
      return;
    }

    String propValue = null;
    try
    {
      Property prop = BridelinUtil.getBridelinProperty("blackboard.com", attributeName, entry, ctx);
      if (prop != null)
      {
        propValue = prop.getValue();
        List<Id> list = convertStringToList(propValue);

        list.removeAll(objValue);

        propValue = convertIdListToString(list);

        MetadataManagerFactory.getInstance().saveProperty(entry, attributeName, propValue);
      }
    }
    catch (BridelinException xe)
    {
      throw new PersistenceException("Bridelin failure encountered", xe);
    }
  }

  public DataType getRelationDataType()
  {
    return SOG_DATA_TYPE;
  }

  /**
   * Null or empty input gives "". Each distinct external string is written once, so [a, b, a]
   * becomes "a::b::".
   */
  public static String convertIdListToString(Collection<Id> valList)
  {
    StringBuilder sb = new StringBuilder();
    if ((valList != null) && (valList.size() > 0))
    {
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
    }
    return sb.toString();
  }

  private static List<Id> convertStringToList(String value)
    throws PersistenceException
  {
    List<Id> list = new ArrayList<>();
    if (!StringUtil.isEmpty(value))
    {
      // StringTokenizer treats each ':' as a separator, so any run of colons splits tokens and no
      // empty tokens are returned.
      StringTokenizer tkn = new StringTokenizer(value, "::", false);
      while (tkn.hasMoreElements())
      {
        String item = (String)tkn.nextElement();
        if (StringUtil.isEmpty(item))
          continue;
        list.add(Id.generateId(SOG_DATA_TYPE, item));
      }

    }

    return list;
  }

  public AttributeDefinition getDisplayAttributeDefinition()
  {
    return AttributeDefinitionManagerFactory.getInstance().getDefinition(SOG_DATA_TYPE, "title");
  }

  public AttributeDefinition getIdAttributeDefinition()
  {
    return AttributeDefinitionManagerFactory.getInstance().getDefinition(SOG_DATA_TYPE, "id");
  }

  public String getPickerUrl()
  {
    return "/webapps/caliper/execute/contentalign/picker?cmd=launch&callback=addTableRows&callbackOnly=true";
  }

  /**
   * Blank inputs, no matches or a failed lookup all give an empty list.
   */
  public List<String> getTranslatedAttributeValue(String titleString, String searchOperator)
  {
    List<String> result = new ArrayList<>();
    if ((titleString != null) && (titleString.length() > 0) && (searchOperator != null) && (searchOperator.length() > 0))
    {
      List<Standard> sogs = getSOGsByTitle(titleString, searchOperator);
      if ((sogs != null) && (sogs.size() > 0))
      {
        for (Standard sog : sogs)
        {
          result.add(sog.getId().getExternalString());
        }
      }

    }

    return result;
  }

  private List<Standard> getSOGsByTitle(String titleString, String searchOperator)
  {
    List<Standard> sogs = null;
    if ((titleString != null) && (titleString.length() > 0) && (searchOperator != null) && (searchOperator.length() > 0))
    {
      StandardLoader loader = StandardLoaderFactory.getInstance();
      try
      {
        // The operator "contains", in any case, selects a partial-title search; any other
        // non-empty operator does an exact lookup.
        if (searchOperator.equalsIgnoreCase("contains"))
          sogs = loader.loadByPartialTitle(titleString);
        else
          sogs = loader.loadByTitle(titleString);
      }
      catch (Exception e)
      {
        // Loader exceptions are reported as null, which the caller treats as no matches.
        sogs = null;
      }
    }
    return sogs;
  }
}
