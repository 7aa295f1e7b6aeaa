/*
 * Reads and writes metadata kept as string properties on storage-server file system entries,
 * converting between those strings and the typed attributes of a BridelinMetadata using the
 * attribute definitions registered for BridelinMetadata.DATA_TYPE. The id-based entry points look
 * up the FileSystemEntry under a Context and hand off to the entry-based overloads, releasing the
 * context in finally. Saves to a folder can fan out to its readable contents according to an
 * Options value, and loadFolderDefaults merges the metadata of the folders along an entry's path.
 * marshallStringToAttribute and convertAttributeToString are the two directions of the per-type
 * string format, and the Properties conversions and the XML file import and export are built on
 * load and save.
 */
package blackboard.cms.metadata.impl;

import blackboard.base.FormattedText;
import blackboard.cms.metadata.MetadataManager;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.metadata.MetadataXmlLoader;
import blackboard.cms.metadata.MetadataXmlPersister;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.data.BbAttribute;
import blackboard.data.BbAttributes;
import blackboard.data.course.Course;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.ILoadableId;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FieldManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.servlet.data.WysiwygText;
import blackboard.util.StringUtil;
import blackboard.util.XSSUtil;
import blackboard.xml.XmlUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.Property;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetadataManagerImpl implements MetadataManager
{
  private static final boolean safeUnmarshall = true;
  /**
   * Property names that are kept even though no attribute definition exists for them: load copies
   * them in as plain strings, save writes them back, and isArtifact reports an artifact when any
   * of them is present. Names are matched exactly, including the embedded spaces.
   */
  private static final String[] RESERVED_PROPS =
     { "comments_sharedorprivate", "versioning_allfiles_or_allfilesrecursive", "tracking_allfiles_or_allfilesrecursive", "metadata_option", "bb-url",
      "artifact_type", "artifact_embedding_parents", "artifact_embedded children", "artifact_directly_embedded children" };
  /**
   * Holds the same names as RESERVED_PROPS so that isReserved can test membership without scanning
   * the array.
   */
  private static final Set<String> RESERVED_SET = new HashSet<String>();
  static
  {
    // Runs once when the class initialises, so the set is full before any instance method can
    // consult it.
    RESERVED_SET.addAll(Arrays.asList(RESERVED_PROPS));
  }
  public MetadataManagerImpl()
  {
  }

  /**
   * Resolves the id to an entry under its own context and reads the property through the entry
   * overload, which opens a second context of its own. Every failure, the lookup included, reaches
   * the caller as a PersistenceException.
   */
  public String loadProperty(String bridelinId, String name) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        // The override set here is undone in finally, after the context has been released.
        BridelinContextUtil.overrideSecurityManager(ctx);
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, ctx);
        return loadProperty(fse, name);
      }
    catch(Exception xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * Reads the named property from the fixed namespace used for every property in this class. An
   * absent property comes back as an empty string, so callers cannot tell absent from empty. No
   * security override is applied here, so the caller's setting is the one in force.
   */
  public String loadProperty(FileSystemEntry fse, String name) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        Property prop = BridelinUtil.getBridelinProperty("blackboard.com", name, fse, ctx);
        if (prop == null)
          {
            return "";
          }
        return prop.getValue();
      }
    catch(BridelinException xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
  }

  /**
   * Every exception from the lookup or from the inner save, a PersistenceException included, is
   * rethrown as a KeyNotFoundException that names the id.
   */
  public void saveProperty(String bridelinId, String name, String propValue)
      throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, ctx);
        saveProperty(fse, name, propValue);
      }
    catch(Exception xe)
      {
        throw new KeyNotFoundException("Could not identify FileSystemEntry for:" + bridelinId, xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
  }

  /**
   * Writes one property to the entry and, when the entry is a directory, possibly to its contents
   * as well. The directory's own metadata_option property decides how far the write spreads.
   */
  public void saveProperty(FileSystemEntry fse, String name, String propValue)
      throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(ctx);
        FileSystemEntry[] entries = null;
        boolean includeFolders = false;
        if (fse instanceof FileSystemDirectory)
          {
            String strOption = null;
            try
              {
                Property prop = BridelinUtil.getBridelinProperty("blackboard.com", "metadata_option", fse, ctx);
                if (prop != null)
                  {
                    strOption = prop.getValue();
                  }
              }
            catch (Exception exc)
              {
                // A failure to read the option is only logged, and strOption stays null so the
                // default below applies.
                LogServiceFactory.getInstance().log("Exception while getting bridelin property: metadata_option", exc,
                                                    LogService.Verbosity.WARNING);
              }
            // A missing option becomes the name "FOLDER", which is neither of the cases below.
            // entries then stays null and only fse itself is written.
            MetadataManager.Options option = MetadataManager.Options.valueOf(StringUtil.valueOf(strOption, "FOLDER"));
            switch(option)
            {
              case FOLDER_CONTENTS:
                // The two cases pass a different first argument to getReadableDirectoryContents.
                // Any folders in the result are skipped further down unless includeFolders is
                // true.
                entries = ((FileSystemDirectory)fse).getReadableDirectoryContents(false, true);
                break;
              case FOLDER_CONTENTS_FULL:
                includeFolders = true;
                entries = ((FileSystemDirectory)fse).getReadableDirectoryContents(true, true);
              default:
            }
          }
        List<FileSystemEntry> fseList = new ArrayList<FileSystemEntry>();
        // fse goes first in the list so the entry that was passed is always written, whatever the
        // option.
        fseList.add(fse);
        if (entries != null)
          {
            fseList.addAll(Arrays.asList(entries));
          }
        for(FileSystemEntry fseObj : fseList)
          {
            // The equals test exempts the passed entry, so a directory passed in is still written
            // even when folders among its contents are skipped.
            if (!fseObj.equals(fse) && !includeFolders)
              {
                //skip this entry if it isn't the fse passed, and this is NOT to include folder operations
                if (fseObj instanceof FileSystemDirectory)
                  {
                    continue;
                  }
              }
            Property prop = BridelinUtil.getBridelinProperty("blackboard.com", name, fseObj, ctx);
            //if doesn't exist, create, otherwise set new value
            if (prop == null)
              {
                // The last argument here is true, while createProperty passes false for the same
                // call.
                BridelinUtil.createBridelinProperty("blackboard.com", name, propValue, fseObj, ctx, true);
              }
            else
              {
                prop.setPropertyValue(propValue, false, ctx);
              }
          }
      }
    catch(BridelinException xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * Wraps the context-taking overload with a context it creates, overrides security for and
   * releases itself.
   */
  public BridelinMetadata load(FileSystemEntry fse) throws PersistenceException
  {
    Context ctx = null;
    BridelinMetadata mdObj = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(ctx);
        mdObj = load(fse, ctx);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    return mdObj;
  }

  /**
   * Uses the caller's context and leaves releasing it to the caller; only the security override is
   * undone here. Properties with no definition are dropped unless their name is reserved, and
   * reserved ones are stored as raw strings.
   */
  public BridelinMetadata load(FileSystemEntry fse, Context ctx) throws PersistenceException
  {
    try
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
        Property[] propList = fse.getProperties(false, ctx);
        BridelinMetadata mdObj = new BridelinMetadata();
        HashMap<String, AttributeDefinition> propMap = getDefinitions();
        for(Property prop : propList)
          {
            String name = prop.getName();
            AttributeDefinition def = propMap.get(name);
            if (def == null)
              {
                if (isReserved(name))
                  {
                    mdObj.getBbAttributes().setString(name, prop.getValue());
                  }
                continue;
              }
            // Converts the stored string to the typed value set by the definition; see
            // marshallStringToAttribute for the per-type formats.
            marshallStringToAttribute(def, prop.getValue(), mdObj);
          }
        // The identity fields are filled after the attributes, so they are set regardless of how
        // many properties there were.
        mdObj.setBridelinId(fse.getEntryID());
        mdObj.setBaseName(FileSystemUtil.getBaseName(fse.getName()));
        mdObj.setFileSystemEntry(fse);
        return mdObj;
      }
    catch(BridelinException xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
    finally
      {
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * Exact, case-sensitive membership test against RESERVED_SET.
   */
  protected static boolean isReserved(String name)
  {
    return RESERVED_SET.contains(name);
  }

  /**
   * Walks the folders on the entry's path from the top down and merges the metadata of each folder
   * whose option passes its settings on. A deeper folder overrides keys set by a shallower one
   * because putAll replaces them.
   */
  public BridelinMetadata loadFolderDefaults(FileSystemEntry fse) throws PersistenceException
  {
    String[] folders = FileSystemUtil.parseName(fse.getName());
    Properties overrideProps = new Properties();
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(ctx);
        StringBuilder sb = new StringBuilder();
        int cnt = 0;
        for(String folder : folders)
          {
            cnt++;
            // Builds successive path prefixes from the parsed components. For components a, b, c
            // the loop looks up "/a", then "/a/b", then "/a/b/c".
            sb.append("/");
            sb.append(folder);
            FileSystemEntry entry = BridelinFileSystemUtil.loadFileSystemEntryByRequest(sb.toString(), ctx);
            // Path prefixes with no matching entry are skipped rather than treated as errors.
            if (entry == null)
              {
                continue;
              }
            BlackboardFileMetaData md = new BlackboardFileMetaData(entry);
            switch(md.getMetadataOption())
            {
              case FOLDER_CONTENTS:
                // FOLDER_CONTENTS counts only when this prefix is the full path, cnt equal to the
                // component count. Example: /a is FOLDER_CONTENTS_FULL with x=1 and /a/b is
                // FOLDER_CONTENTS with x=2. For /a/b the result is x=2; for /a/b/c the /a/b folder
                // is skipped (cnt 2, length 3), so x=1.
                if (folders.length != cnt)
                  {
                    continue;
                  }
                break;
              case FOLDER_CONTENTS_FULL:
                break;
              default:
                continue;
            }
            // load(entry) opens and releases its own context, nested inside the one held here.
            BridelinMetadata temp = load(entry);
            // Going through Properties keeps only set, non-empty values with a definition, so
            // empty or false values on a deeper folder never erase a shallower folder's value.
            Properties props = convertToProperties(temp);
            overrideProps.putAll(props);
          }
        return convertFromProperties(overrideProps);
      }
    catch(Exception exc)
      {
        // Any failure, lookup or conversion, is wrapped so the caller sees one exception type.
        throw new PersistenceException("Could not load inhertied metadata", exc);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * Keys with no matching definition reach marshallStringToAttribute with a null definition and
   * are skipped there, so unknown keys are dropped.
   */
  public BridelinMetadata convertFromProperties(Properties props) throws PersistenceException
  {
    BridelinMetadata mdObj = new BridelinMetadata();
    Map<String, AttributeDefinition> defMap = getDefinitions();

    for(Object key : props.keySet())
      {
        String paramName = key.toString();
        String value = props.getProperty(paramName);
        AttributeDefinition def = defMap.get(paramName);
        marshallStringToAttribute(def, value, mdObj);
      }
    return mdObj;
  }

  /**
   * Only defined, set, non-empty attributes are written. A false boolean is left out as well, so
   * the result lists just the values that carry something.
   */
  public Properties convertToProperties(BridelinMetadata mdObj)
  {
    Map<String, AttributeDefinition> defMap = getDefinitions();
    List<BbAttribute> attList = mdObj.getBbAttributes().getBbAttributeList();
    Properties props = new Properties();
    for(BbAttribute att : attList)
      {
        String name = att.getName();
        AttributeDefinition attDef = defMap.get(name);
        if (attDef == null)
          {
            continue;
          }
        if (!att.getIsSet())
          {
            continue;
          }
        String value = null;
        value = convertAttributeToString(attDef, att.getValue());

        if (StringUtil.isEmpty(value))
          {
            continue;
          }
        // A boolean that converts to a false value is treated as absent, the same way hasMetadata
        // treats false boolean fields.
        if (att.getType() == BbAttribute.Type.BOOLEAN && !XmlUtil.parseBoolean(value))
          {
            continue;
          }
        props.setProperty(name, value);
      }
    return props;
  }

  /**
   * Merges several objects into one Properties. A key seen in only some objects keeps its value,
   * but a key with differing values is replaced by a fixed collision marker string. Example: x=1
   * in A and B gives x=1; if C then has x=2, x becomes the marker. A later differing value also
   * compares unequal to the marker and sets it again, so a collision is never undone.
   */
  public Properties convertToProperties(List<BridelinMetadata> mdList)
  {
    Properties props = new Properties();
    for(BridelinMetadata mdObj : mdList)
      {
        Properties fragment = convertToProperties(mdObj);
        Set<Object> keySet = fragment.keySet();
        for(Object keyObj : keySet)
          {
            String key = (String)keyObj;
            if (!props.containsKey(key))
              {
                props.put(key, fragment.get(key));
              }
            else
              {
                if (!StringUtil.isEqual(props.getProperty(key), fragment.getProperty(key)))
                  {
                    // The marker stands in for a key whose values differ between objects, so
                    // callers can tell a conflict apart from an agreed value.
                    props.setProperty(key, "x-bb-collision-97c235664ff84badb77e55d6c26e4852");
                  }
              }
          }
      }
    return props;
  }

  /**
   * Rebuilds the name-to-definition map from the definition manager on each call; nothing is
   * cached here. If two definitions share a name, the later one in iteration order wins.
   */
  @SuppressWarnings("unchecked")
  protected static HashMap<String, AttributeDefinition> getDefinitions()
  {
    Set<AttributeDefinition> defSet = AttributeDefinitionManagerFactory.getInstance().getDefinitions(BridelinMetadata.DATA_TYPE);
    HashMap<String, AttributeDefinition> propMap = new HashMap<String, AttributeDefinition>();
    for(AttributeDefinition def : defSet)
      {
        propMap.put(def.getName(), def);
      }
    return propMap;
  }

  /**
   * Writes each attribute that has a definition or a reserved name onto the entry, creating
   * missing properties and updating existing ones. The method takes its own context but does not
   * override security, so callers such as the id-based save do that first.
   */
  public void save(BridelinMetadata mdObj, FileSystemEntry fse) throws PersistenceException
  {
    HashMap<String, AttributeDefinition> propMap = getDefinitions();
    List<BbAttribute> attList = mdObj.getBbAttributes().getBbAttributeList();
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        for(BbAttribute att : attList)
          {
            String name = att.getName();
            AttributeDefinition attDef = propMap.get(name);
            // Reserved names pass with a null attDef, and convertAttributeToString then falls back
            // to the plain string form of the value.
            if (attDef == null && !isReserved(name))
              {
                continue;
              }
            Property p = BridelinUtil.getBridelinProperty("blackboard.com", name, fse, ctx);
            if (p == null)
              {
                // createProperty writes nothing for a null value, while setProperty turns a null
                // value into an empty string on an existing property.
                createProperty(fse, ctx, att, attDef);
              }
            else
              {
                setProperty(p, ctx, att, attDef);
              }
          }
      }
    catch(BridelinException xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
  }

  /**
   * Reports an artifact when any reserved property name is present among the attributes, checked
   * in RESERVED_PROPS order with an early return.
   */
  public boolean isArtifact(BridelinMetadata mdObj)
  {
    BbAttributes atts = mdObj.getBbAttributes();
    for(String name : RESERVED_PROPS)
      {
        if (atts.hasAttribute(name))
          {
            return true;
          }
      }
    return false;
  }

  /**
   * Saves to the directory itself and then, depending on option, to its readable contents. Here
   * the second argument to getReadableDirectoryContents is false, where saveProperty passes true.
   */
  public void save(BridelinMetadata mdObj, FileSystemDirectory fsd, Options option) throws PersistenceException
  {
    try
      {
        FileSystemEntry[] entries = null;
        boolean includeFolders = false;
        switch(option)
        {
          case FOLDER_CONTENTS:
            entries = fsd.getReadableDirectoryContents(false, false);
            break;
          case FOLDER_CONTENTS_FULL:
            includeFolders = true;
            entries = fsd.getReadableDirectoryContents(true, false);
          default:
        }
        // The directory is written before its contents, so a failure part way through the contents
        // leaves the directory already updated.
        save(mdObj, fsd);
        updateFileSystemEntries(mdObj, entries, includeFolders);
      }
    catch(BridelinException xe)
      {
        throw new PersistenceException("Bridelin failure encountered", xe);
      }
  }

  /**
   * Saves the same metadata to each entry and skips directories unless includeFolders is set. A
   * null array, from an option that lists no contents, does nothing.
   */
  private void updateFileSystemEntries(BridelinMetadata mdObj, FileSystemEntry[] entries, boolean includeFolders)
      throws PersistenceException
  {
    if (entries == null)
      {
        return;
      }
    for(FileSystemEntry entry : entries)
      {
        if (!includeFolders)
          {
            //skip folders unless folder operations are included
            if (entry instanceof FileSystemDirectory)
              {
                continue;
              }
          }
        save(mdObj, entry);
      }
  }

  /**
   * A file gets a single save; anything that is not a FileSystemFile is cast to a directory and
   * saved with the option's fan-out.
   */
  public void save(BridelinMetadata md, String bridelinId, Options option) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(ctx);
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, ctx);
        if (fse instanceof FileSystemFile)
          {
            save(md, fse);
          }
        else
          {
            save(md, (FileSystemDirectory)fse, option);
          }
      }
    catch (BridelinException xe)
      {
        // Only BridelinException is reported as a missing key; any other failure, including a
        // PersistenceException from the saves, is wrapped in a new PersistenceException.
        throw new KeyNotFoundException("Could not identify FileSystemEntry for:" + bridelinId, xe);
      }
    catch (Exception exc)
      {
        throw new PersistenceException(exc);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * The context here serves only the lookup, because load(fse) opens its own context and security
   * override. Any failure is reported as a KeyNotFoundException.
   */
  public BridelinMetadata load(String bridelinId) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
      {
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, ctx);
        return load(fse);
      }
    catch(Exception xe)
      {
        throw new KeyNotFoundException("Could not identify FileSystemEntry for:" + bridelinId, xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
  }

  public void save(BridelinMetadata md, String bridelinId) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(ctx);
        // The security override set just above stays in force for the save, which applies none of
        // its own.
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, ctx);
        save(md, fse);
      }
    catch(Exception xe)
      {
        throw new KeyNotFoundException("Could not identify FileSystemEntry for:" + bridelinId, xe);
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
  }

  /**
   * Defaults to checking each record against the entry name and to no course.
   */
  public void loadFromFile(FileSystemEntry fse, File target) throws PersistenceException
  {
    loadFromFile(fse, target, true, null);
  }

  /**
   * Parses the XML file into metadata records and saves each accepted record onto fse. When
   * verifyFileName is false, every record is saved in order, so a later record overwrites
   * attributes an earlier one set.
   */
  public void loadFromFile(FileSystemEntry fse, File target, boolean verifyFileName, String courseId) throws PersistenceException
  {
    MetadataXmlLoader xml = MetadataManagerFactory.getXmlLoader();
    Document doc = null;
    try
      {
        doc = XmlUtil.createDocFromInputStream(new FileInputStream(target));
      }
    catch(Exception exc)
      {
        throw new PersistenceException("loadFromFile", exc);
      }
    List<BridelinMetadata> xmdList = xml.load(doc.getDocumentElement());
    for(BridelinMetadata xmd : xmdList)
      {
        String location = xmd.getIdentifier();
        if (verifyFileName)
          {
            // This is a plain suffix test. For an entry named "/f/doc.pdf" an identifier "doc.pdf"
            // matches, and so does "c.pdf".
            if (!fse.getName().endsWith(location))
              {
                continue;
              }
          }
        save(xmd, fse);
      }
  }

  /**
   * Loads the entry's metadata, serialises it into a new document and writes that document to
   * target. With a non-empty courseId a permission extension may be added first.
   */
  public void persistToFile(FileSystemEntry fse, File target, String courseId) throws PersistenceException
  {
    BridelinMetadata mdObj = load(fse);
    Document doc = XmlUtil.buildDocument();
    try
      {
        MetadataXmlPersister xml = MetadataManagerFactory.getXmlPersister();
        xml.persist(mdObj, doc);
        if (StringUtil.notEmpty(courseId))
          {
            // This must follow persist, because the extension is appended to the document element
            // that persist creates.
            createPermissionNode(fse, courseId, doc);
          }
        XmlUtil.createFileFromDoc(target.getAbsolutePath(), doc);
      }
    catch(Exception io)
      {
        throw new PersistenceException("persistToFile", io);
      }
  }

  /**
   * Resolves the course by its course id, finds the group principal derived from it and checks
   * whether that principal can read the entry. Only then does it append an extension element
   * holding a permission child with the value true.
   */
  private void createPermissionNode(FileSystemEntry fse, String courseId, Document doc) throws Exception
  {
    //add a permission extension only if the course group can read the entry
    Course tgt = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
    Principal pal = PrincipalManager.findPrincipalBase(BlackboardCourseGroup.toBridelinGroupPrincipalID(tgt.getCourseId()));
    Context ctx = null;
    try
      {
        ctx = BridelinContextUtil.getContext();
        if (!ctx.isEntryReadable(fse, pal))
          {
            // Returning here leaves the document unchanged, which marks no permission for the
            // course group.
            return;
          }
      }
    finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
    Element extElement = doc.createElement("extension");
    XmlUtil.buildChildElement(doc, extElement, "permission", "true");
    doc.getDocumentElement().appendChild(extElement);
  }

  /**
   * Maps the external string of every field id to the id of the form holding that field. A field
   * id found in more than one form maps to the last form in the list.
   */
  public HashMap<String, Id> getFormAttributeMapping(List<Form> forms) throws PersistenceException
  {
    HashMap<String,Id> attribNameToForm = new HashMap<String, Id>();
    for(Form form : forms)
      {
        List<Field> fieldList = FieldDbLoader.Default.getInstance().loadByFormId(form.getId());
        for(Field theField : fieldList)
          {
            attribNameToForm.put(theField.getId().toExternalString(),form.getId());
          }
      }
    return attribNameToForm;
  }

  /**
   * True as soon as one field of the form has a meaningful value among the entry's properties.
   * Empty values do not count, and a boolean field counts only when its value parses as true.
   */
  @SuppressWarnings("unchecked")
  public boolean hasMetadata(Form theForm, FileSystemEntry fse, Context ctx) throws PersistenceException
  {
    boolean metadataForField = false;
    List<Field> fieldList = FieldDbLoader.Default.getInstance().loadByFormId(theForm.getId());
    Property[] props =  null;
    try
      {
        props = fse.getProperties(false, ctx);
        if (props == null || props.length == 0)
          {
            //no metadata at all
            return false;
          }
        // Empty values are left out of the map, so the isEmpty check below also covers fields
        // whose property has no value.
        Map<String, String> propMap = new HashMap<String, String>(props.length);
        for(Property prop : props)
          {
            if (StringUtil.isEmpty(prop.getValue()))
              {
                //no empty or null property values allowed
                continue;
              }
            propMap.put(prop.getName(), prop.getValue());
          }
        for(Field theField : fieldList)
          {
            String fieldName = theField.getAttributeName();
            String strObj = propMap.get(fieldName);
            if (StringUtil.isEmpty(strObj))
              {
                //no empty or null property values allowed
                continue;
              }
            // The false default means text that does not parse as a boolean is treated like false
            // and does not count.
            if (theField.getFieldType() == Field.FieldType.Boolean && !XmlUtil.parseBoolean(strObj, false))
              {
                //this is valueless as far as the fields are concerned
                continue;
              }
            metadataForField = true;
            break;
          }
      }
    catch(Exception exc)
      {
        // Any failure, such as the properties not being readable, is only logged, and the method
        // reports false or whatever was found before the failure.
        LogServiceFactory.getInstance().logDebug("failed getting fse properties", exc);
      }
    return metadataForField;
  }

  /**
   * A null converted value is written as an empty string. The write is skipped when the stored
   * string already equals the new one, so unchanged attributes cause no storage update.
   */
  private void setProperty(Property prop, Context ctx, BbAttribute att, AttributeDefinition attDef)
      throws BridelinException
  {
    Object value = att.getValue();
    String strValue = StringUtil.valueOf(convertAttributeToString(attDef, value), "");
    if (StringUtil.isEqual(prop.getValue(), strValue))
      {
        //no need to set if values are the same
        return;
      }
    prop.setPropertyValue(strValue, false, ctx);
  }

  /**
   * Creates the property only when both name and value are non-null; a null value leaves no
   * property at all rather than an empty one.
   */
  private void createProperty(FileSystemEntry fse, Context ctx, BbAttribute att, AttributeDefinition attDef)
      throws BridelinException
  {
    String key = att.getName();
    Object value = att.getValue();
    if (value != null && key != null)
      {
        String strValue = convertAttributeToString(attDef, value);
        BridelinUtil.createBridelinProperty("blackboard.com", key, strValue, fse, ctx, false);
      }
  }

  /**
   * Turns a stored string into the typed value for def and sets it on mdObj. A null def or null
   * value does nothing, as does an external definition. Relationship values are stored as raw
   * strings, and every other type goes through the switch and then setValue.
   */
  @SuppressWarnings("unchecked")
  protected static void marshallStringToAttribute(AttributeDefinition def, String value, BridelinMetadata mdObj)
    throws PersistenceException
  {
    if (def != null && value != null)
      {
        if (def.isExternal())
          {
            return;
          }

        Object obj = null;
        boolean filterAllContexts = false;
        if (def.isEnumerated())
          {
            EnumeratedAttributeDefinition enumDef = (EnumeratedAttributeDefinition) def;
            EnumeratedAttributeDefinition.EnumeratedValue enumValue = enumDef.fromExternalString(value);
            // A string that matches no enumerated value stores null, clearing the attribute.
            obj = (enumValue == null ? null : enumValue.getEnumValue());
          }
        else
          {
            if (def instanceof RelationshipAttributeDefinition)
              {
                mdObj.getBbAttributes().setString(def.getName(), value);
              }
            else
              {
                switch (((PropertyAttributeDefinition) def).getValueType())
                  {
                    case UniqueId:
                    case ShortString:
                    case MediumString:
                    case TinyString:
                      // Short string types are XSS-filtered as plain text, while the long types
                      // below go through the formatted-text encoder. LongString and
                      // UnlimitedString keep only the encoded text, and FormattedText keeps the
                      // object.
                      obj = XSSUtil.filter(value, filterAllContexts);
                      break;
                    case LongString:
                    case UnlimitedString:
                      obj = getEncodedFormattedText(value, filterAllContexts).getText();
                      break;
                    case FormattedText:
                      obj = getEncodedFormattedText(value, filterAllContexts);
                      break;
                    case Integer:
                      // An empty numeric string stores null. Non-numeric text lets the parse
                      // method's NumberFormatException leave this method.
                      if (StringUtil.notEmpty(value))
                        {
                          obj = Integer.parseInt(value);
                        }
                      break;
                    case Float:
                      if (StringUtil.notEmpty(value))
                      {
                        obj = Float.parseFloat(value);
                      }
                      break;
                    case Long:
                      if (StringUtil.notEmpty(value))
                      {
                        obj = Long.parseLong(value);
                      }
                      break;
                    case Date:
                      if (StringUtil.notEmpty(value))
                        {
                          Calendar tempCal = new GregorianCalendar();
                          // Strict parsing of month, day and four-digit year, the same pattern
                          // convertAttributeToString writes. Text that fails to parse stores null
                          // instead of throwing.
                          SimpleDateFormat aFormat = new SimpleDateFormat("MMddyyyy");
                          aFormat.setLenient(false);
                          try
                            {
                              tempCal.setTime(aFormat.parse(value));
                            }
                          catch (Exception pe)
                            {
                              LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
                              tempCal = null;
                            }
                          obj = tempCal;
                        }
                      break;
                    case Time:
                      if (StringUtil.notEmpty(value))
                        {
                          Calendar tempTime = new GregorianCalendar();
                          // The pattern is hour 0 to 11, minutes, then the AM/PM marker, so
                          // "0230PM" parses to 14:30.
                          SimpleDateFormat tFormat = new SimpleDateFormat("KKmmaa");
                          tFormat.setLenient(false);
                          tempTime.set(Calendar.MONTH, 2);
                          tempTime.set(Calendar.DAY_OF_MONTH, 15);
                          tempTime.set(Calendar.YEAR, 2000);
                          tempTime.set(Calendar.MILLISECOND, 0);
                          tempTime.set(Calendar.SECOND, 0);
                          try
                          {
                            tempTime.setTime(tFormat.parse(value));
                          }
                          catch(Exception pe)
                          {
                            LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
                            tempTime = null;
                          }
                          obj = tempTime;
                        }
                      break;
                    case DateTime:
                      if (StringUtil.notEmpty(value))
                        {
                          try
                            {
                              Calendar tempCal = new GregorianCalendar();
                              // Strict date and time in one string, the Date pattern followed by
                              // the Time pattern; a failed parse stores null.
                              SimpleDateFormat aFormat = new SimpleDateFormat("MMddyyyyKKmmaa");
                              aFormat.setLenient(false);
                              try
                                {
                                  tempCal.setTime(aFormat.parse(value));
                                }
                              catch (Exception pe)
                                {
                                  LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
                                  tempCal = null;
                                }
                              obj = tempCal;
                            }
                          catch (Exception pe)
                            {
                              LogServiceFactory.getInstance().logDebug("datetime conversion failed", pe);
                            }
                        }
                      break;
                    case Id:
                      // An empty string stores Id.UNSET_ID rather than null, unlike the loadable
                      // id types below.
                      if (value.length() > 0)
                        {
                          obj = Id.generateId(def.getEntityDataType(), value);
                        }
                      else
                        {
                          obj = Id.UNSET_ID;
                        }
                      break;
                    case LoadableUserId:
                      try
                        {
                          // An empty string, or an id the loader cannot find, stores null. Each
                          // path ends in break, so neither case falls through into the next.
                          if (value.length() == 0)
                            {
                              break;
                            }
                          Field userIdField = FieldManagerFactory.getInstance().instantiateField(Field.FieldType.SelectUser, def);
                          obj = ((ILoadableId) userIdField).getLoadableId(value);
                          break;
                        }
                      catch (KeyNotFoundException e)
                        {
                          break;
                        }
                    case LoadableCourseId:
                      try
                        {
                          if (value.length() == 0)
                            {
                              break;
                            }
                          Field courseIdField = FieldManagerFactory.getInstance().instantiateField(Field.FieldType.SelectCourse, def);
                          obj = ((ILoadableId) courseIdField).getLoadableId(value);
                          break;
                        }
                      catch (KeyNotFoundException e)
                        {
                          break;
                        }
                    case Boolean:
                      // Uses the same parser that convertToProperties uses to drop false values.
                      obj = XmlUtil.parseBoolean(value);
                      break;
                    default:
                      // Any other value type, including Enum, is rejected with a
                      // PersistenceException.
                      throw new PersistenceException("Value type :" + ((PropertyAttributeDefinition) def).getValueType()
                          + " not supported.");
                  }
              }
          }
        // Relationship values were already stored as strings above. Every other type is set
        // through the definition, and a null obj sets null and clears any earlier value.
        if (!(def instanceof RelationshipAttributeDefinition))
          {
            ((PropertyAttributeDefinition) def).setValue(mdObj, obj);
          }
      }
  }

  /**
   * Produces the stored string for a typed value, in the formats marshallStringToAttribute parses,
   * so a value survives a round trip. A null value or an external definition gives null. With no
   * definition, as for reserved names, the value's plain string form is used.
   */
  protected static String convertAttributeToString(AttributeDefinition def, Object value)
  {
    if (value == null)
      {
        return null;
      }
    if (def == null)
      {
        return StringUtil.valueOf(value, "");
      }

    if(def.isExternal())
      {
        return null;
      }

    String strValue = null;
    if (def.isEnumerated())
      {
        // Enumerated attributes may hold either an enumerated value object or the external string
        // itself; both give the external string.
        if (null != value)
        {
          if (value instanceof EnumeratedAttributeDefinition.EnumeratedValue)
          {
            EnumeratedAttributeDefinition.EnumeratedValue enumValue = (EnumeratedAttributeDefinition.EnumeratedValue) value;
            strValue = enumValue.getExternalString();
          }
          else
          {
            strValue = (String) value;
          }
        }
      }
    else if (def instanceof RelationshipAttributeDefinition)
      {
        // Relationship values are stored by their toString, matching the raw string that
        // marshallStringToAttribute stores for them.
        strValue = value.toString();
      }
    else
      {
        switch(((PropertyAttributeDefinition)def).getValueType())
        {
          case UniqueId:
          case ShortString:
          case MediumString:
          case TinyString:
            strValue = (String) value;
            break;
          case LongString:
          case UnlimitedString:
          case FormattedText:
            // All three long text types accept either a FormattedText or a plain String, so values
            // from either source convert alike.
            if (value instanceof FormattedText)
              {
                strValue = ((FormattedText) value).getText();
              }
            else
              {
                strValue = (String) value;
              }
            break;
          case Integer:
            strValue = String.valueOf(value);
            break;
          case Float:
            strValue = String.valueOf(value);
            break;
          case Long:
            strValue = String.valueOf(value);
            break;
          case Date:
            SimpleDateFormat aFormat = new SimpleDateFormat("MMddyyyy");
            aFormat.setLenient(false);
            try
              {
                // A value that is not a Calendar throws inside the try, is logged and leaves
                // strValue null. The Time and DateTime cases below behave the same way.
                strValue = aFormat.format(((Calendar)value).getTime());
              }
            catch (Exception pe)
              {
                LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
              }
            break;
          case Time:
            SimpleDateFormat tFormat = new SimpleDateFormat("KKmmaa");
            tFormat.setLenient(false);
            try
              {
                strValue = tFormat.format(((Calendar)value).getTime());
              }
            catch (Exception pe)
              {
                LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
              }
            break;
          case DateTime:
            SimpleDateFormat wFormat = new SimpleDateFormat("MMddyyyyKKmmaa");
            wFormat.setLenient(false);
            try
              {
                strValue = wFormat.format(((Calendar)value).getTime());
              }
            catch (Exception pe)
              {
                LogServiceFactory.getInstance().logDebug("time conversion failed", pe);
              }
            break;
          case Id:
          case LoadableUserId:
          case LoadableCourseId:
            // The loadable id types are stored as the Id's external string, the same form the Id
            // case holds.
            strValue = ((Id)value).getExternalString();
            break;
          case Boolean:
            if (value != null)
              {
                // Stored in the DbUtil.booleanToYN form, which XmlUtil.parseBoolean reads back
                // when loading.
                strValue = DbUtil.booleanToYN((Boolean)value);
              }
            break;
          case Enum:
            // Enum as a property value type is rejected outright; other unknown types fall to
            // default and give null.
            throw new RuntimeException("Enum type unsupported");
          default:
            break;
      }
    }
    return strValue;
  }


  /**
   * Encodes the given text as XSS safe formatted text.
   *
   * @param value the text to encode
   * @param filterAllContexts whether all contexts should be filtered
   * @return the encoded formatted text
   */
  protected static FormattedText getEncodedFormattedText(String value, boolean filterAllContexts)
  {
    // Wraps the raw text as formatted text, then re-encodes it through WysiwygText using the host
    // name of the current request context.
    FormattedText unencodedTxt = WysiwygText.getFormattedText(value, (String)null);
    // This needs a current context from ContextManagerFactory, so the method relies on being
    // called while one is set.
    String hostName = ContextManagerFactory.getInstance().getContext().getHostName();
    WysiwygText wt = new WysiwygText(unencodedTxt, null, hostName, null);
    return wt.getEncodedFormattedText(true, filterAllContexts);
  }

}
