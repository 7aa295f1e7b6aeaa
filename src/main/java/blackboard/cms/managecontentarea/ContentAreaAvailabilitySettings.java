/*
 * Holds two flags for each of five content areas (users, courses, orgs, institution, library):
 * whether the area is available and whether content may be added to it.
 * ManageContentAreaAvailabilityManager creates one and fills every flag from
 * ContentSystemSettings. The object only carries the values; its setters never write back to the
 * system settings.
 */
package blackboard.cms.managecontentarea;

public class ContentAreaAvailabilitySettings { 
	
	/**
	 * Every flag starts false until a setter is called.
	 */
	private boolean _allowUsersAddContent;

	/**
	 * Kept apart from the add-content flag, since ContentAreaUtil checks availability and
	 * add-content permission separately.
	 */
	private boolean _isUsersAvailable;
	
	private boolean _allowCoursesAddContent;
	
	private boolean _isCoursesAvailable;
	
	private boolean _allowOrgsAddContent;
	
	private boolean _isOrgsAvailable;
	
	private boolean _allowInstAddContent;
	
	private boolean _isInstAvailable;
	
	private boolean _allowLibraryAddContent;
	
	private boolean _isLibraryAvailable;

	/**
	 * Filled by the manager from ContentSystemSettings.Area.Course; changing it here alters only
	 * this snapshot.
	 */
	public boolean isAllowCoursesAddContent() {
		return _allowCoursesAddContent;
	}

	public void setAllowCoursesAddContent(boolean allowCoursesAddContent) {
		_allowCoursesAddContent = allowCoursesAddContent;
	}

	public boolean isAllowInstAddContent() {
		return _allowInstAddContent;
	}

	public void setAllowInstAddContent(boolean allowInstAddContent) {
		_allowInstAddContent = allowInstAddContent;
	}

	public boolean isAllowLibraryAddContent() {
		return _allowLibraryAddContent;
	}

	public void setAllowLibraryAddContent(boolean allowLibraryAddContent) {
		_allowLibraryAddContent = allowLibraryAddContent;
	}

	public boolean isAllowOrgsAddContent() {
		return _allowOrgsAddContent;
	}

	public void setAllowOrgsAddContent(boolean allowOrgsAddContent) {
		_allowOrgsAddContent = allowOrgsAddContent;
	}

	public boolean isAllowUsersAddContent() {
		return _allowUsersAddContent;
	}

	public void setAllowUsersAddContent(boolean allowUsersAddContent) {
		_allowUsersAddContent = allowUsersAddContent;
	}

	public boolean isCoursesAvailable() {
		return _isCoursesAvailable;
	}

	/**
	 * Availability setters carry an Is prefix, so the names of each getter and setter pair differ.
	 */
	public void setIsCoursesAvailable(boolean isCoursesAvailable) {
		_isCoursesAvailable = isCoursesAvailable;
	}

	public boolean isInstAvailable() {
		return _isInstAvailable;
	}

	public void setIsInstAvailable(boolean isInstAvailable) {
		_isInstAvailable = isInstAvailable;
	}

	public boolean isLibraryAvailable() {
		return _isLibraryAvailable;
	}

	public void setIsLibraryAvailable(boolean isLibraryAvailable) {
		_isLibraryAvailable = isLibraryAvailable;
	}

	public boolean isOrgsAvailable() {
		return _isOrgsAvailable;
	}

	public void setIsOrgsAvailable(boolean isOrgsAvailable) {
		_isOrgsAvailable = isOrgsAvailable;
	}

	public boolean isUsersAvailable() {
		return _isUsersAvailable;
	}

	public void setIsUsersAvailable(boolean isUsersAvailable) {
		_isUsersAvailable = isUsersAvailable;
	}

}
