package blackboard.cms.managecontentarea;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

/**
 * Copies each area's availability and add-content flags between ContentSystemSettings and a
 * settings snapshot or user request. It keeps no settings state of its own.
 */
public final class ManageContentAreaAvailabilityManager {

	/** The singleton instance. */
	private static ManageContentAreaAvailabilityManager _instance;

	// Defines constants for Content area directories.
	/** The Constant USERS_CONTENT_AREA_DIR. */
	private static final String USERS_CONTENT_AREA_DIR = BridelinData.Users
			.getTLDName();

	/** The Constant COURSES_CONTENT_AREA_DIR. */
	private static final String COURSES_CONTENT_AREA_DIR = BridelinData.Courses
			.getTLDName();

	/** The Constant ORGS_CONTENT_AREA_DIR. */
	private static final String ORGS_CONTENT_AREA_DIR = BridelinData.Orgs
			.getTLDName();

	/** The Constant INST_CONTENT_AREA_DIR. */
	private static final String INST_CONTENT_AREA_DIR = BridelinData.Inst
			.getTLDName();

	/** The Constant LIBRARY_CONTENT_AREA_DIR. */
	private static final String LIBRARY_CONTENT_AREA_DIR = BridelinData.Library
			.getTLDName();

	private ManageContentAreaAvailabilityManager() {
	}

	/**
	 * Thread safe singleton getInstance method. If ever this class is used
	 * inside a tight loop or code running inside a iterator, refactor your code
	 * so that, you call this getInstance method once to reference it using a
	 * local variable inside the loop and call methods using that local variable
	 * instead of calling the getInstance method again and again while inside
	 * iterator loop.
	 * 
	 * @return an instance of the Manager.
	 */
	public static synchronized ManageContentAreaAvailabilityManager getInstance() {
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if (_instance == null) {
			_instance = new ManageContentAreaAvailabilityManager();
		}

		return _instance;
	}

	/**
	 * Gets the content area availability and add Content system settings from
	 * the system.
	 * 
	 * @return ContentAreaAvailabilitySettings object which contains the
	 *         settings.
	 */
	public ContentAreaAvailabilitySettings getContentAreaAvailabilitySettings() {

		// EReserve flags are neither read here nor saved below; they keep whatever value they
		// already have.
		ContentAreaAvailabilitySettings settings = new ContentAreaAvailabilitySettings();

		settings.setAllowCoursesAddContent(ContentSystemSettings.Area.Course.getAllowAddContent());
		settings.setAllowInstAddContent(ContentSystemSettings.Area.Institution.getAllowAddContent());
		settings.setAllowLibraryAddContent(ContentSystemSettings.Area.Library.getAllowAddContent());
		settings.setAllowOrgsAddContent(ContentSystemSettings.Area.Organization.getAllowAddContent());
		settings.setAllowUsersAddContent(ContentSystemSettings.Area.User.getAllowAddContent());

		settings.setIsCoursesAvailable(ContentSystemSettings.Area.Course.isAvailable());
		settings.setIsInstAvailable(ContentSystemSettings.Area.Institution.isAvailable());
		settings.setIsLibraryAvailable(ContentSystemSettings.Area.Library.isAvailable());
		settings.setIsOrgsAvailable(ContentSystemSettings.Area.Organization.isAvailable());
		settings.setIsUsersAvailable(ContentSystemSettings.Area.User.isAvailable());

		return settings;
	}

	/**
	 * Saves the content area availability and add Content system settings to the
	 * system.
	 * 
	 * @param userRequest
	 *            user request
	 */
	public void saveContentAreaAvailabilitySettings(UserRequest userRequest) {
		// Add-content flags are saved first. An availability change throws when disabling a
		// non-empty area. That throw stops the remaining areas, but the add-content flags and any
		// earlier areas stay saved.
		saveAddContentSettings(userRequest);
		saveAvailableSettings(userRequest);
	}

	/**
	 * Saves available settings to the system.
	 * 
	 * @param userRequest
	 *            user request
	 */
	private void saveAvailableSettings(UserRequest userRequest) {

		// Areas change in the order Users, Courses, Orgs, Inst, Library. If one throws, the areas
		// before it are already changed and the areas after it are not.
		ContentAreaUtil.changeAvailability(USERS_CONTENT_AREA_DIR, userRequest
				.isUsersAvailable());
		ContentAreaUtil.changeAvailability(COURSES_CONTENT_AREA_DIR,
				userRequest.isCoursesAvailable());
		ContentAreaUtil.changeAvailability(ORGS_CONTENT_AREA_DIR, userRequest
				.isOrgsAvailable());
		ContentAreaUtil.changeAvailability(INST_CONTENT_AREA_DIR, userRequest
				.isInstAvailable());
		ContentAreaUtil.changeAvailability(LIBRARY_CONTENT_AREA_DIR,
				userRequest.isLibraryAvailable());
	}

	/**
	 * Saves add Content settings
	 * 
	 * @param userRequest
	 *            user request
	 */
	private void saveAddContentSettings(UserRequest userRequest) {

		// No emptiness check applies to the add-content flags.
		ContentSystemSettings.Area.User.setAllowAddContent(userRequest.isAllowUsersAddContent());
		ContentSystemSettings.Area.Course.setAllowAddContent(userRequest.isAllowCoursesAddContent());
		ContentSystemSettings.Area.Organization.setAllowAddContent(userRequest
				.isAllowOrgsAddContent());
		ContentSystemSettings.Area.Institution
				.setAllowAddContent(userRequest.isAllowInstAddContent());
		ContentSystemSettings.Area.Library
				.setAllowAddContent(userRequest.isAllowLibraryAddContent());
	}
}
