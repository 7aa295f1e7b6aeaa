package blackboard.cms.portfolio;

import blackboard.cms.util.ContextCachingLSLoader;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;

import java.util.Calendar;

/**
 * Presents one of four access records behind a single interface, or none for AllSystemAccounts.
 * The constructor used fixes _paf_type, and only the field of that type is set; the other record
 * fields stay null.
 */
public class PortfolioAccessFacade
{
	
	/**
	 * All the types of portfolio access.
	 */
	public enum TYPE
	{
		UserAccess,      // Access granted to individual
		CourseAccess,    // Access granted to all users in course roster
		Pass,            // Access granted via e-mail
		InstitutionRole, // Access granted to a certain institution role
		AllSystemAccounts // Access for all system accounts.
	}
	
	/**
	 * PortfolioUserAccess object for presenting user access.
	 */
	private PortfolioUserAccess _pua = null;
	
	/**
	 * PortfolioCourseAccess object for presenting course access.
	 */
	private PortfolioCourseAccess _pca = null;
	
	/**
	 * PortfolioPass object for presenting email access.
	 */
	private PortfolioPass _pp = null;
	
	/**
	 * PortfolioPortalRoleAccess object for presenting institution role access.
	 */
	private PortfolioPortalRoleAccess _ppra = null;
	
	/**
     * Flag that determins if access is for user.
     */
	public boolean b_isUserAccess = false;
	
	/**
	 * The type of access this facade presents.
	 */
	public TYPE _paf_type = null;
	
	/**
	 * BundleManager used to retrieve localized display values
	 */
	private BundleManager _bundleManager = null;
	
	/**
	 * ResourceBundle used to retrieve localized display values
	 */
	private BbResourceBundle _msgbundle = null;
	
	/**
	 * BbLocale used to retrieve localized display values
	 */
	private BbLocale _bblocale = null;
	
	/*
     * Constructor
     */
    public PortfolioAccessFacade(PortfolioUserAccess thePUA,
                                 BundleManager       bm,
                                 BbLocale            locale) {
      _pua  = thePUA;
      _paf_type = TYPE.UserAccess;
      _bundleManager = bm;
      _bblocale = locale;
    }
    
    /*
     * Constructor
     */
    public PortfolioAccessFacade(PortfolioCourseAccess thePCA,
    		BundleManager         bm,
    		BbLocale              locale) {
      _pca  = thePCA;
      _paf_type = TYPE.CourseAccess;
      _bundleManager = bm;
      _bblocale = locale;
    }
    
    /*
     * Constructor
     */
    public PortfolioAccessFacade(PortfolioPass thePA,
    		BundleManager bm,
    		BbLocale      locale) {
      _pp = thePA;
      _paf_type = TYPE.Pass;
      _bundleManager = bm;
      _bblocale = locale;
    }
    
    /*
     * Constructor
     */
    public PortfolioAccessFacade(PortfolioPortalRoleAccess ppra,
    		BundleManager             bm,
    		BbLocale                  locale) {
      _ppra = ppra;
      _paf_type = TYPE.InstitutionRole;
      _bundleManager = bm;
      _bblocale = locale;
    }
    
    /*
     * Constructor
     */
    public PortfolioAccessFacade(BundleManager             bm,
    		BbLocale                  locale) {
      _paf_type = TYPE.AllSystemAccounts;
      _bundleManager = bm;
      _bblocale = locale;
    }
    
    /**
     * 
     * @return the id of the object
     */
    public Id getId() throws Exception{
    	// AllSystemAccounts has no backing record, so it falls to default and returns null instead
    	// of an id.
    	switch (_paf_type){
    	case UserAccess:
    		return _pua.getId();
    	case CourseAccess:
    		return _pca.getId();
    	case Pass:
    		return _pp.getId();
    	case InstitutionRole:
    		return _ppra.getId();
    	default:
    		return null;
    	}
    }
    
    /**
     * 
     * @return the TYPE of the object
     */
    public TYPE getType() throws Exception{
    	return _paf_type;
    }
    
    /**
     * Returns the User's ID (for UserAccess only)
     * 
     * @return the User's ID
     */
    public Id getUserId() throws Exception{
    	// Reads _pua only, so on any type other than UserAccess this throws a
    	// NullPointerException. The same holds for getPortfolioId.
    	return _pua.getUserId();
    }
    
    /**
     * Returns the Course's ID (for CourseAccess only)
     * 
     * @return the Course's ID
     */
    public Id getCourseId() throws Exception{
    	// Reads _pca only, so it is valid only for CourseAccess.
    	return _pca.getCourseId();
    }
    
    /**
     * Returns the Portfolio's ID (for UserAccess only)
     * 
     * @return the Portfolio's ID
     */
    public Id getPortfolioId() throws Exception{
    	return _pua.getPortfolioId();
    }
    
    /**
     * Returns this object's displayable name.  Used externally to display user-friendly
     * names.
     * 
     * @return the user-friendly name of this object
     */
    public String getDisplayName() throws Exception{
    	String theName = "";
    	// The bundle is fetched again on every call and stored in the field, so one name lookup
    	// always sees the current bundle.
    	_msgbundle = _bundleManager.getBundle("cs_permissions");
    	switch (_paf_type){
    	case UserAccess:
    		try {
    			// A user that no longer exists raises KeyNotFoundException. It is shown as a
    			// localized placeholder so one stale record does not fail the whole listing.
    			User bbUser = ContextCachingLSLoader.loadUserById(_pua.getUserId());
    			theName = _bblocale.formatName(bbUser, BbLocale.Name.SHORT);
    		} catch (KeyNotFoundException knfe) {
    			theName = _msgbundle.getString("permissions.terms.deleteduser");
    		}
    		break;
    	case InstitutionRole:
    		try {
    			theName = PortalRoleDbLoader.Default
							.getInstance().loadById(_ppra.getPortalRoleId()).getRoleName();
			} catch (KeyNotFoundException e) {
				theName = _msgbundle.getString("permissions.terms.deletedrole");
			}
    		break;
    	case AllSystemAccounts:
    		theName = _msgbundle.getString("permissions.userlist.allsystemaccounts");
    		break;
    	case Pass:
    		// For Pass the name is the raw e-mail address string, not a localized value.
    		theName = _pp.getEmailAddresses();
    		break;
    	// Every TYPE value has its own case, so default is reached only if the enum gains a value.
    	// Such a value is then handled as a course.
    	case CourseAccess:
    	default:
    		try {
				Course bbCourse = ContextCachingLSLoader.loadCourseById(_pca.getCourseId());
				theName = bbCourse.getTitle();
			} catch (KeyNotFoundException know) {
				theName = _msgbundle.getString("permissions.terms.deletedcourse");
			}
    		break;
    	}
    	return theName;
    }
    
    /**
     * Returns the display value for checkboxes that would return this object (used
     * internally in forms for putting together objects that need to be updated).
     * 
     * @return CheckBox value for this object
     */
    public String getCheckBoxValue() throws Exception{
    	switch (_paf_type){
    	case UserAccess:
    		// The format is "<type>=<external id>", for example "UserAccess=" followed by the
    		// record id. AllSystemAccounts yields just its type name with no "=". getTypeAndId
    		// reverses this.
    		return TYPE.UserAccess + "=" + _pua.getId().toExternalString();
    	case CourseAccess:
    		return TYPE.CourseAccess + "=" + _pca.getId().toExternalString();
    	case Pass:
    		return TYPE.Pass + "=" + _pp.getId().toExternalString();
    	case InstitutionRole:
    		return TYPE.InstitutionRole + "=" + _ppra.getId().toExternalString();
    	case AllSystemAccounts:
    		return TYPE.AllSystemAccounts.toString();
    	default:
    		return null;
    	}
    }
    
    /**
     * Gets type and ID of the object based on the displayed value of the object.
     * 
     * @param typeAndId
     * @return Array of id and type of this object
     */
    public static String[] getTypeAndId(String typeAndId){
    	// Splits on every "=". "CourseAccess=<id>" gives two elements, but "AllSystemAccounts"
    	// gives one, so check the length before reading index 1. A null argument throws a
    	// NullPointerException.
    	return typeAndId.split("=");
    }
    
    /**
     * Returns this PortfolioPass's e-mail addresses.
     * 
     * @return this PortfolioPass's e-mail addresses
     */
    public String getEmailAddresses() throws Exception{
    	// The Pass getters below all read _pp and are valid only for TYPE.Pass.
    	return _pp.getEmailAddresses();
    }
    
    /**
     * Returns this PortfolioPass's password.
     * 
     * @return this PortfolioPass's password
     */
    public String getPassword() throws Exception{
    	return _pp.getPassword();
    }
    
    /**
     * Returns this PortfolioPass's password indicator.
     * 
     * @return this PortfolioPass's password indicator
     */
    public boolean getPasswordInd() throws Exception{
    	return _pp.getPasswordInd();
    }
    
    /**
     * Returns this PortfolioPass's send date.
     * 
     * @return this PortfolioPass's send date
     */
    public Calendar getSentDate() throws Exception{
    	return _pp.getSentDate();
    }
    
    /**
     * Returns this PortfolioPass's send date in a preformatted String.
     * 
     * @return this PortfolioPass's send date in a preformatted String
     */
    public String getSentDate_Formatted() throws Exception{
    	// A pass with no stored send date yields an empty string rather than a formatted date.
    	if(_pp.getSentDate() != null)
    		return _bblocale.formatDateTime(_pp.getSentDate().getTime(), BbLocale.Date.LONG, BbLocale.Time.MEDIUM);
    	else
    		return "";
    }
    
    /**
     * Returns this PortfolioPass's user provided title.
     * 
     * @return this PortfolioPass's user provided title
     */
    public String getTitle() throws Exception{
    	return _pp.getTitle();
    }
}
