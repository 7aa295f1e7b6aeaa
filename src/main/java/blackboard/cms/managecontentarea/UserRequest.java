/*
 * Holds ten independent boolean flags, one availability flag and one add-content flag for each of
 * users, courses, orgs, institution and library, written and read only through plain accessors. No
 * method validates or links one flag to another, so an add-content flag can be true while the
 * matching availability flag is false; callers decide what such a combination means.
 */
package blackboard.cms.managecontentarea;

/**
 * Container object for storing permissions and availability of users, courses, orgs, institution and library.
 * 
 * 
 */
public class UserRequest
{
    public boolean isAllowCoursesAddContent()
    {
        return _allowCoursesAddContent;
    }

    public void setAllowCoursesAddContent(boolean allowCoursesAddContent)
    {
        _allowCoursesAddContent = allowCoursesAddContent;
    }

    public boolean isAllowInstAddContent()
    {
        return _allowInstAddContent;
    }

    public void setAllowInstAddContent(boolean allowInstAddContent)
    {
        _allowInstAddContent = allowInstAddContent;
    }

    public boolean isAllowLibraryAddContent()
    {
        return _allowLibraryAddContent;
    }

    public void setAllowLibraryAddContent(boolean allowLibraryAddContent)
    {
        _allowLibraryAddContent = allowLibraryAddContent;
    }

    public boolean isAllowOrgsAddContent()
    {
        return _allowOrgsAddContent;
    }

    public void setAllowOrgsAddContent(boolean allowOrgsAddContent)
    {
        _allowOrgsAddContent = allowOrgsAddContent;
    }

    public boolean isAllowUsersAddContent()
    {
        return _allowUsersAddContent;
    }

    public void setAllowUsersAddContent(boolean allowUsersAddContent)
    {
        _allowUsersAddContent = allowUsersAddContent;
    }

    public boolean isCoursesAvailable()
    {
        return _isCoursesAvailable;
    }

    /**
     * Under JavaBeans naming, this setter defines a property named isCoursesAvailable while the
     * getter defines coursesAvailable, so bean-based binding sees them as two separate properties;
     * the other four availability pairs follow the same pattern.
     */
    public void setIsCoursesAvailable(boolean coursesAvailable)
    {
        _isCoursesAvailable = coursesAvailable;
    }

    public boolean isInstAvailable()
    {
        return _isInstAvailable;
    }

    public void setIsInstAvailable(boolean instAvailable)
    {
        _isInstAvailable = instAvailable;
    }

    public boolean isLibraryAvailable()
    {
        return _isLibraryAvailable;
    }

    public void setIsLibraryAvailable(boolean libraryAvailable)
    {
        _isLibraryAvailable = libraryAvailable;
    }

    public boolean isOrgsAvailable()
    {
        return _isOrgsAvailable;
    }

    public void setIsOrgsAvailable(boolean orgsAvailable)
    {
        _isOrgsAvailable = orgsAvailable;
    }

    public boolean isUsersAvailable()
    {
        return _isUsersAvailable;
    }

    public void setIsUsersAvailable(boolean usersAvailable)
    {
        _isUsersAvailable = usersAvailable;
    }

    /**
     * Every field starts false, so a new instance reports all five areas unavailable and without
     * add-content rights until a setter runs.
     */
    private boolean _isUsersAvailable;
    private boolean _allowUsersAddContent;
    private boolean _isCoursesAvailable;
    private boolean _allowCoursesAddContent;


    private boolean _isOrgsAvailable;
    private boolean _allowOrgsAddContent; 

    private boolean _isInstAvailable;
    private boolean _allowInstAddContent;
    
    /**
     * The library pair completes the five areas. Adding an area means adding another field pair
     * and four accessors in the same style.
     */
    private boolean _isLibraryAvailable;
    private boolean _allowLibraryAddContent;
}
