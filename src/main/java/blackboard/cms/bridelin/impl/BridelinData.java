package blackboard.cms.bridelin.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.util.StringUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This enum is a core component of Bridelin's integration with Blackboard.
 * It enumerates the directories utilized as root folders within Bridelin.
 * This enumeration represents our needs in building and retrieving these 
 * data. 
 * 
 *
 */
public enum BridelinData
{
	/**
	 * Each constant gives an internal name, the configuration key for its top-level directory, a
	 * default top-level path, a docstore and a dynamic flag. Both names of every constant become
	 * dataMap keys, so they must stay distinct across constants.
	 */
	Courses        ("courses",   "bbconfig.cs.dirs.courses",   "/courses",         ContentSystemSettings.Docstore.Course, true),
	/**
	 * EReserves has no configuration key. Its default path sits one level under the default
	 * library path, and findByLocation reaches it through the two-segment lookup.
	 */
	EReserves      ("ereserves",  null,                         "/library/eReserves", ContentSystemSettings.Docstore.Library, true),
	Inst           ("inst",      "bbconfig.cs.dirs.inst",      "/institution",     ContentSystemSettings.Docstore.Institution, false),
	Library        ("library",   "bbconfig.cs.dirs.library",   "/library",    ContentSystemSettings.Docstore.Library, false),      
	Orgs           ("orgs",      "bbconfig.cs.dirs.orgs",      "/orgs",            ContentSystemSettings.Docstore.Organization, true),
	Users          ("users",     "bbconfig.cs.dirs.users",     "/users",           ContentSystemSettings.Docstore.User, true),
	Internal       ("internal",  "bbconfig.cs.dirs.internal",  "/internal",        ContentSystemSettings.Docstore.Internal, false),      
	/**
	 * Invalid is what failed lookups return. Its "invalid" and "###" also enter dataMap, so isRoot
	 * accepts them.
	 */
	Invalid        ("invalid",   "###",                        "###",             null, true);

	public static final String ROOT_DIR = "/";

	/**
	 * This is built on the first getRecycleBins call and then reused, so later changes to the
	 * directory properties are not picked up.
	 */
	private static String[] _recycle_bins = null;
	//
	// The default principal location.
	//
	private static final String DEFAULT_PRINCIPAL_LOCATION = "bb";

	//
	// Some special sub directories.
	//
	private static final String E_RESERVES_DIR    = "/eReserves";
	private static final String LIBRARY_CONTENT_DIR = "/Library Content";


	//
	// Our special servlet prefixes.
	//
	private static final String SERVLET_PREFIX    = "/webapps/cmsmain";
	private static final String WEBDAV_PREFIX    = "/bbcswebdav";


	//
	// The principal servlet prefix.
	//
	private static final String PRINCIPAL_PREFIX  = SERVLET_PREFIX + "/principals";

	/**
	 * This boolean method inform the Plugins as to whether or not
	 * the Bridelin day-to-day backend manager is Bridelin based or a legacy
	 * Blackboard peristence solution.
	 * Until further notice, this is the method that determines this.
	 *
	 * @return boolean
	 */
	public static boolean isBridelinIntegrated()	{
		return Parameters.isWebUIEnabled();
	}

	//
	// What are the names of our docstores or database.
	//
	public static String getDocstoreName()
	{
		ConfigurationService cs = ConfigurationServiceFactory.getInstance();
		String useExisting = cs.getBbProperty("bbconfig.cs.use.existing.install");
		String existingDocstore = cs.getBbProperty("bbconfig.cs.existing.docstore.name");
		String identifier = cs.getBbProperty("bbconfig.database.identifier");

		// The existing docstore name wins only when the flag parses as true (case-insensitive) and
		// the name is non-empty. Otherwise identifier "prod" gives "prod_cms_doc", and an empty
		// identifier gives "cms_doc".
		if (Boolean.valueOf(useExisting) && !StringUtil.isEmpty(existingDocstore))
		{
			return existingDocstore;
		}
		return getPrefix(identifier).concat("cms_doc");
	}
	
	public static String getEReservesDirName()    {
		return Library.getTLDName() + E_RESERVES_DIR;
	}

	public static String getLibraryContentDirName()	{
		return Library.getTLDName() + LIBRARY_CONTENT_DIR;
	}


	public static String getAdminDatabaseName()
	{
		ConfigurationService cs = ConfigurationServiceFactory.getInstance();
		String identifier = cs.getBbProperty("bbconfig.database.identifier");
		
		return getAdminDatabaseName(identifier);
	}
	
	public static String getAdminDatabaseName(String identifier)
	{
		// Identifier "prod" gives "prod_cms"; a null or empty identifier gives "cms".
		return getPrefix(identifier).concat("cms");
	}

	
	public static String getCmsMSSQLUsername()
	{
		ConfigurationService cs = ConfigurationServiceFactory.getInstance();
		String identifier = cs.getBbProperty("bbconfig.database.identifier");
		
		return getCmsMSSQLUsername(identifier);
	}

	public static String getCmsMSSQLUsername(String identifier)
	{
		// Without an identifier the name is "cms_user". With one it equals the admin database
		// name, e.g. "prod_cms".
		if(StringUtil.isEmpty(identifier))
			return "cms_user";
		
		return getPrefix(identifier).concat("cms");
	}

	public static boolean isDynamicallyBuilt(String location)
	{
		//
		// root returns right on table ... 
		// all other non-bridelin things leave ...
		// 
		if(StringUtil.isEqual(BridelinData.ROOT_DIR,location))    {
			// The root always counts as dynamic. Any other location must be an exact dataMap key,
			// so a path below a top-level directory returns false unless it is itself a key.
			return true;
		}
		else if(!BridelinData.isRoot(location)) {
			return false;
		}
		else  {
			return BridelinData.findByLocation(location).isDynamic();
		}
	}

	public static String[] getLegacyDocstoreNames()
	{
		// These are the five legacy stores in a fixed order; EReserves, Internal and Invalid are
		// left out.
		String[] names = new String[5];
		names[0] = Courses.getDatabaseName();
		names[1] = Inst.getDatabaseName();
		names[2] = Library.getDatabaseName();
		names[3] = Orgs.getDatabaseName();
		names[4] = Users.getDatabaseName();
		
		return names;
	}
	
	
	private String _internalName;
	private String _propertyName;
	private String _defaultTLDName;
	private ContentSystemSettings.Docstore _docstore;
	private boolean _isDynamic;


	BridelinData(String internalName, String propertyName, String defaultTLDName, ContentSystemSettings.Docstore docstore, boolean isDynamic)
	{
		_internalName = internalName;
		_propertyName = propertyName;
		_defaultTLDName = defaultTLDName;
		_docstore = docstore;
		_isDynamic = isDynamic;
	}

	

	public String getTLDName()	{
		try {
			// Any failure reading the configuration falls back to the default path. This also runs
			// during class initialisation, when dataMap is filled.
			return ConfigurationServiceFactory.getInstance().getBbProperty(_propertyName, _defaultTLDName);
		} catch(Exception l_ex)	{
			return _defaultTLDName;
		}
	}

	public ContentSystemSettings.Docstore getDocstore()	{
		return _docstore;
	}

	public String getDatabaseName()
	{
		ConfigurationService cs = ConfigurationServiceFactory.getInstance();
		String identifier = cs.getBbProperty("bbconfig.database.identifier");
		
		return getDatabaseName(identifier);
	}

	public String getDatabaseName(String identifier)
	{
		// Identifier "prod" on Courses gives "prod_cms_files_courses".
		return getPrefix(identifier).concat("cms_files_").concat(_internalName);
	}

	
	/**
	 * Returns the virtual server we are using.  The majority
	 * of the time this will be the default.
	 *
	 * @return VirtualServer
	 */
	public static VirtualServer getVirtualServer()	{

		VirtualServer l_ret = null;

		// Look up the configured virtual server; should that
		// fail, fall back to the default.
		//
		l_ret = VirtualServer.find( 
										ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.cs.virtual.server.name")
										
		);
		if (null == l_ret) {
			l_ret = VirtualServer.getDefaultVirtualServer();
		}
		
		return l_ret;
	}



	//
	// And what about the prefixes?
	//
	public static String getWebuiPrefix()	{
		return SERVLET_PREFIX;
	}
	
	public static String getWebdavPrefix()	{
		return WEBDAV_PREFIX;
	}	
	
	public static String getPrincipalPrefix()	{			
		return PRINCIPAL_PREFIX;
	}
	
	public static String getPrincipalLocation()	{			
		return ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.cs.principal.location",DEFAULT_PRINCIPAL_LOCATION);
	}

	public static String[] getRecycleBins()
	{
		if (null == _recycle_bins) {
			String recyclePath = ContentSystemSettings.Docstore.getRecycleBinName();
			// The order is Users, Orgs, Courses, Inst, Library, the same as getTLDBaseDirNames.
			_recycle_bins = new String[] {
					Users.getTLDName() + "/" + recyclePath,
					Orgs.getTLDName() + "/" + recyclePath,
					Courses.getTLDName() + "/" + recyclePath,
					Inst.getTLDName() + "/" + recyclePath,
					Library.getTLDName() + "/" + recyclePath
			};
		}

		// Let's return a copy and not the actual list ...
		//
		return _recycle_bins.clone();
	}

	public static List<String> getBaseDirNames()	{
		// getTLDBaseDirNames builds a new list on each call, so appending here does not affect
		// other callers. With default names the two additions are "/library/eReserves" and
		// "/library/Library Content".
		List<String> baseDirNames = getTLDBaseDirNames();
		baseDirNames.add(getEReservesDirName());
		baseDirNames.add(getLibraryContentDirName());

		return baseDirNames;

	}
	
	public static List<String> getTLDBaseDirNames()	{
		List<String> baseDirNames = new ArrayList<String>();
		baseDirNames.add(Users.getTLDName());
		baseDirNames.add(Orgs.getTLDName());
		baseDirNames.add(Courses.getTLDName());
		baseDirNames.add(Inst.getTLDName());
		baseDirNames.add(Library.getTLDName());
		
		return baseDirNames;

	}
	
	//
	// The following methods are used to help us track the various internal locations
	// (being subdirectories under the ROOT_DIR and the database names, if revelant.
	//
	
	private static String getPrefix(String identifier)	{
		// A null or empty identifier gives no prefix; "prod" gives "prod_".
		if(StringUtil.isEmpty(identifier))
			return "";
		
		return identifier.concat("_"); 
	}
	
	public boolean isDynamic()	{
		return _isDynamic;
	}
	
	public static BridelinData findByLocation(String location)  {
		//
		// trap immediately ...
		//
		if (StringUtil.isEmpty(location)) {
			return Invalid;
		}

		//
		// Look up the top level name ...
		//
		BridelinData xData = dataMap.get(FileSystemUtil.getTopLevelDirectory(location));

		//
		// non standard ..
		//
		if (xData == Library) {
			// Library may hold a more specific second-level entry (EReserves by default). The
			// first two segments are rejoined as "/a/b" and looked up, and any other second
			// segment stays Library.
			String[] path = FileSystemUtil.parseName(location);  //see if we have anything below the top
			if (path.length < 2) {
				return Library;     // We don't
			} 
			else  {
				StringBuilder sb = new StringBuilder();
				sb.append(ROOT_DIR).append(path[0]).append(ROOT_DIR).append(path[1]);
				xData = dataMap.get(sb.toString());
				if (xData == null) {
					//
					// Not valid so we fall back to the default.
					//
					return Library;
				}
			}

		} 
		//
		// So was it valid or did we get null back?
		//
		if (xData == null)	{
				return Invalid;
		}

		return xData;
	}

	/**
	 * This is an exact key match only: any constant's top-level path or internal name, including
	 * Invalid's.
	 */
	public static boolean isRoot(String name)	{
		//
		// trap immediately ...
		//
		if (StringUtil.isEmpty(name))	{
			return false;
		}

		//
		// Right now we really don't keep track of more than the top level names ...
		// 
		if (dataMap.containsKey(name) == false)  {
			return false;
		} 
		else  {
			return true;
		}
	}

	//
	// this is a Map of the internal name and TLDName mapped to the enum.
	//
	private static final Map<String, BridelinData> dataMap = new HashMap<String, BridelinData>();
	
	static {
		// This runs after all constants exist and reads configuration for every TLD name at class
		// load. A constant whose configured name equals an earlier key replaces that entry.
		for (BridelinData xdata : BridelinData.values())			{
			dataMap.put(xdata.getTLDName(), xdata);
			dataMap.put(xdata._internalName, xdata);
		}
	}
	
}
