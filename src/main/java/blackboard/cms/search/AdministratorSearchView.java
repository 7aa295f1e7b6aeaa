/*
 * Holds one search-result row for content-system administrators, describing a file or folder entry
 * from the storage server. The FileSystemEntry constructor copies size, timestamp and full path,
 * then initialize fills in the document type, base name, printable size, action label, entry id,
 * principal ids and display names, and whether the resource or anything inside it is linked. The
 * setters let a row be built field by field instead. Pages read the getters, while getContentHref
 * and getReportUrl turn the stored path and entry id into a WebDAV or JavaScript link and a report
 * URL.
 */
package blackboard.cms.search;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.platform.contentsystem.data.ContentSystemFile;
import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.platform.contentsystem.manager.impl.ResourceLinkManager;
import blackboard.cms.util.BbPrincipalUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdministratorSearchView implements IBridelinSearchItem
{
  
  /**
   * Set by initialize from the link lookup, and left false if that lookup throws.
   */
  private boolean _isLinked = false;

  

  public enum Type
  {
    COURSES, ORGANIZATIONS, INSTITUTION, USERS, LIBRARY;
    
    /**
     * Clone of db values to avoid mutability.
     */
    private static final String [] DB_VALUES;
    static {
      // Listed in the same order as the enum constants, COURSES through LIBRARY.
      DB_VALUES = new String[] {BridelinData.Courses.getDatabaseName(), BridelinData.Orgs.getDatabaseName(),
        BridelinData.Inst.getDatabaseName(),
        BridelinData.Users.getDatabaseName(), BridelinData.Library.getDatabaseName()};
    }
    
    public static String [] getDbValues()
    {
      // Returns a copy so callers cannot alter the shared array.
      return DB_VALUES.clone();
    }
  };
  /**
   * Which area the row belongs to; only setType assigns it, and initialize leaves it null.
   */
  private Type _viewType;
  
  public enum DocumentType
  {
    DIRECTORY,FILE;
    /**
     * Clone of db values to avoid mutability.
     */
    private static final String [] DB_VALUES;
    static {
       // D for directories and F for files, in the order of DIRECTORY and FILE.
       DB_VALUES = new String[] {"D", "F"};
    }
    
    public static String [] getDbValues()
    {
      return DB_VALUES.clone();
    }
    
  };
  /**
   * Stays null until initialize or setDocumentType runs, and while null getIsFile reports false.
   */
  private DocumentType _documentType;


  /**
   * Becomes true once initialize gets past its null check, even when the principal or link lookups
   * failed and were only logged.
   */
  private boolean _isInitialized = false;
  private String _name;
  private String _content;
  private String _modifyUrl;
  private String _printableBytes;
  private Long _size;
  private String _owner;
  /**
   * Numeric portal role id; getOwnerRoleLabel loads the role name from it when no label has been
   * set.
   */
  private Long _roleId;
  private String _ownerRole;
  private Calendar _modified;
  private String _creator;
  private String _location;
  private String _locationId;
  private String _creatorPrincipal;
  private String _ownerPrincipal;
  private String _modifiedByPrincipal;
  private String _lastModifiedBy;
  
  
  public AdministratorSearchView(){}
  
  /**
   * Any failure reading size, timestamp or name is wrapped in a NestedRuntimeException; initialize
   * later refills _modified from the same timestamp.
   */
  public AdministratorSearchView(FileSystemEntry fse)
  {
    try
    {
      _size = fse.getTotalSize();
      _modified =  GregorianCalendar.getInstance();
      _modified.setTime(fse.getLastUpdateTimestamp());
      
      // _location keeps the full entry name while initialize stores only the base name in _name,
      // and getContentHref builds its links from the full one.
      _location = fse.getName();
    }
    catch (Exception exc)
    {
      throw new NestedRuntimeException("instantiation failure", exc);
    }

    initialize(fse);
  }

  public boolean isInitialized()
  {
    return _isInitialized;
  }

  public void setModified(Calendar modified)
  {
    _modified = modified;
  }

  public Calendar getModified()
  {
    return _modified;
  }
   
  private void initialize(FileSystemEntry val)
  {
    // A null entry leaves every field unset and _isInitialized false.
    if(val == null)
      return;
    
    if(val instanceof FileSystemFile)
      _documentType = DocumentType.FILE;
    else
      _documentType = DocumentType.DIRECTORY;

    _name = FileSystemUtil.getBaseName(val.getName());
    
    _printableBytes = BridelinUtil.getPrintableNumberBytes(val.getEntrySize());

    if(val instanceof FileSystemDirectory)
    {
      _content = LocalizationUtil.getBundleString("cs_admin", "admin.orphan.viewcontent.label");
    }
    else
    {
      _content = LocalizationUtil.getBundleString("cs_admin", "admin.orphan.openfile.label");
    }
    
    _locationId = val.getEntryID();

    // Principal ids are read in their own try, so a failure here is logged at debug level and does
    // not stop the display names and link status below.
    try
    {
      _creatorPrincipal = val.getCreatedByPrincipalID();
      _ownerPrincipal = val.getEntryOwnerPrincipalID();
      _modifiedByPrincipal = val.getLastUpdatedByPrincipalID();
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("principals could not be resolved", exc);
    }

    try
    {
      // Each display name is resolved only when not already set; from the constructor all three
      // fields are still null, so all three are looked up.
      if (null == _lastModifiedBy)
      {
    _lastModifiedBy = BbPrincipalUtil.getPrincipalDisplayName(val.getLastUpdatedByPrincipalID());
      }
      if (null == _creator)
      {
      _creator = BbPrincipalUtil.getPrincipalDisplayName(val.getCreatedByPrincipalID());
      }
      if (null == _owner)
      {
      _owner = BbPrincipalUtil.getPrincipalDisplayName(val.getEntryOwnerPrincipalID());
      }

      // Any failure from here on, including the display-name lookups above, skips the rest of this
      // block but still marks the row initialized.
      _modified =  GregorianCalendar.getInstance();
      _modified.setTime(val.getLastUpdateTimestamp());
      
      final ResourceLinkManager resManager = ResourceLinkManager.getInstance();
      Resource resource;
      if (val instanceof FileSystemFile)
      {
        resource = new ContentSystemFile(val);
      }
      else
      {
        resource = new ContentSystemFolder(val);
      }

      // A file counts as linked when its own permanent id is linked; a folder counts as linked
      // when it contains any linked resource.
      if (Resource.Type.FILE ==  resource.getType())
       {
         setLinked(resManager.isLinked(resource.getPermanentId()));
       }
       else
       {
         setLinked(resManager.containsLinkedResources(resource));
       }

    }
    catch (Exception e)
    {
    LogServiceFactory.getInstance().getDefaultLog().logDebug("", e);
  }
  _isInitialized = true;
  }

  /**
   * Files link straight to the WebDAV prefix plus the full path. Folders get a javascript: call
   * with the path escaped for use inside the single-quoted string literal.
   */
  public String getContentHref()
  {
    if(getIsFile())
    {
      return BridelinData.getWebdavPrefix() + _location;
    }
    else
      return "javascript:validateViewContents('" + escapeJavaScriptString(_location) + "');";
  }

  private static String escapeJavaScriptString(String value)
  {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '/' || c == '.'
          || c == '_' || c == '-')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }
  
  public boolean getIsFile()
  {
    return _documentType == DocumentType.FILE;
  }

  public void setLocation(String location){
    _location = location;
  }

  public String getLocation(){
    return _location;
  }

  public String getLocationId(){
    return _locationId;
  }


  public void setLocationId(String locationId){
    _locationId = locationId;
  }

  public void setName(String name){
    _name = name;
  }

  public String getName(){
    return _name;
  }
  
  public void setPrintableBytes(String printableBytes)
  {
    _printableBytes = printableBytes;
  }

  public String getPrintableBytes(){
    return _printableBytes;
  }

  public void setModifyUrl(String modifyUrl)
  {
    _modifyUrl = modifyUrl;
  }

  public String getModifyUrl(){
    return _modifyUrl;
  }

  public void setContent(String content)
  {
    _content = content;
  }

  public String getContent(){
    return _content;
  }
  
  public void setSize(Long size)
  {
    _size = size;
    // Keeps the printable size in step with the raw size, overwriting any earlier
    // setPrintableBytes value.
    _printableBytes = BridelinUtil.getPrintableNumberBytes(size);
  }

  public Long getSize(){
    return _size;
  }

  public void setOwner(String owner)
  {
    _owner = owner;
  }

  public String getOwner()
  {
    return _owner;
  }

  public String getUpdater(){
    return _lastModifiedBy;
  }
  
  public void setUpdater(String lastModifiedBy)
  {
    _lastModifiedBy = lastModifiedBy;
  }
  
  /**
   * Returns the numeric role id, not the label; getOwnerRoleLabel gives the name.
   */
  public Long getOwnerRole()
  {
    return _roleId;
  }

  public void setOwnerRoleLabel(String ownerRole)
  {
    _ownerRole = ownerRole;
  }
  
  public String getOwnerRoleLabel()
  {
    // An explicit label wins. Only when it is empty and a role id is set is the role name loaded
    // from the database, and a load failure is logged and shown as an empty string. With neither
    // set, the empty or null label is returned as it is.
    if(!StringUtil.notEmpty(_ownerRole) && _roleId != null)
    {
      try
      {
        return PortalRoleDbLoader.Default.getInstance().loadById(
            Id.generateId(PortalRole.DATA_TYPE, _roleId)).getRoleName();
      }
      catch(Exception exc)
      {
        LogServiceFactory.getInstance().logWarning("Role display failure", exc);
        return "";
      }
    }
    else
      return _ownerRole;    
  }

  public void setOwnerRole(Long roleId)
  {
    _roleId = roleId;
  }

  public void setCreator(String creator)
  {
    _creator = creator;
  }

  public String getCreator()
  {
  return _creator;
  }

  
  public String getCreatorPrincipal()
  {
    return _creatorPrincipal;
  }
  
  public String getLastModifiedByPrincipal()
  {
    return _modifiedByPrincipal;
  }

  public String getOwnerPrincipal()
  {
    return _ownerPrincipal;
  }
  
  public void setType(Type viewType)
  {
    _viewType = viewType;
  }

  public Type getType(){
    return _viewType;
  }

  public DocumentType getDocumentType()
  {
    return _documentType;
  }
  
  public void setDocumentType(DocumentType documentType)
  {
    _documentType = documentType;
  }
  
  public void setLinked(boolean isLinked) {
    _isLinked = isLinked;
  }
  
  public boolean isLinked() {
    return _isLinked;
  }
  
  /**
   * Builds a relative URL from the entry id and type: a folder with id E1 gives
   * /webapps/cmsadmin/execute/reports?action=generate&bridelin_id=E1&type=folder, and a row
   * without an entry id gives bridelin_id=null.
   */
  public String getReportUrl()
  throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append("/webapps/cmsadmin/execute/reports?action=generate&bridelin_id=");
    sb.append(_locationId);
    sb.append("&type=");
    if(getIsFile())
      sb.append("file");
    else
      sb.append("folder");
    
    return sb.toString();
    
  }

}
