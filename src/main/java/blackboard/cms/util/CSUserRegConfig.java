package blackboard.cms.util;

import blackboard.base.NestedRuntimeException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManagerFactory;

/**
 * Per-user content system preferences stored in the user registry.
 */
public class CSUserRegConfig {
	private static final String USERPREF_PAGERESULTS = "bbcms_userpref_pageresults";
	/**
	 * The tree name is appended after the trailing underscore, so tree "user" becomes
	 * "bbcms_userpref_showtree_user".
	 */
	private static final String USERPREF_SHOWTREE = "bbcms_userpref_showtree_";

	/**
	 * getUserShowTree
	 * @param userId
	 * @param treeName
	 * @param defaultValue
	 * @return true or false 
	 */
	public static boolean getUserShowTree(Id userId, String treeName, boolean defaultValue){
		// Null maps to "user" here and in the setter, so both address the same key.
		if (treeName == null){
			treeName = "user";
		}
		String key = USERPREF_SHOWTREE + treeName;
		return getBoolean(userId, key, defaultValue);
	}
	
	/**
	 * setUserShowTree
	 * @param userId
	 * @param treeName
	 * @param val 
	 */
  public static void setUserShowTree(Id userId, String treeName, boolean val)
  {
    if (treeName == null)
    {
      treeName = "user";
    }
    String key = USERPREF_SHOWTREE + treeName;
    setBoolean(userId, key, val);
  }

  /**
   * getUserPrefPageResults string to set the number of records to display on the content list 
   * @param userId
   * @return setting
   */
  public static String getUserPrefPageResults(Id userId, String defaultValue) {
      return getString(userId, USERPREF_PAGERESULTS, defaultValue);
  }

  /**
   * setUserPrefPageResults
   * @param userId
   * @param stringvalue 
   */
  public static void setUserPrefPageResults(Id userId, String stringvalue) {
      setString(userId, USERPREF_PAGERESULTS, stringvalue);
  }

  /**
   * Return if the type of UI is one or the other, but always turn to false if a course context
   */
  public static boolean getUIMode(Id userId)
  {
      String strReturnValue = null;
    String strIDUIMode = "useIconMode";
      strReturnValue = getString(userId, strIDUIMode, null);

    // In a course context the answer is always false, and nothing is written.
    if ( ContextManagerFactory.getInstance().getContext().hasCourseContext() )
       return false;
      else
    {
            // The first call outside a course with no stored entry seeds the user value from the
            // admin view setting. Any admin value other than the two literals leaves it null, so
            // the result is false and nothing is stored.
            if (strReturnValue == null)
            {
                String strUIAdmin = CSConfig.getContentMenuView();

                if (strUIAdmin.equals("both-folder"))
                {
                    strReturnValue = "false";
                    setBoolean(userId, strIDUIMode, false);
                }
                if (strUIAdmin.equals("both-shortcut"))
                {
                    strReturnValue = "true";
                    setBoolean(userId, strIDUIMode, true);
                }
            }
        }

         // Boolean.valueOf(null) is false.
         return Boolean.valueOf(strReturnValue);
  }
  
  /**
   * getBoolean
   * @param userId
   * @param keyname
   * @param defaultboolvalue
   * @return true or false 
   */
	public static boolean getBoolean(Id userId, String keyname, boolean defaultboolvalue){
		try {
			UserRegistryEntry ure = UserRegistryEntryManager.loadByUserIdAndKey(userId, keyname);
			if (ure == null){
				return defaultboolvalue;
			}
			return Boolean.valueOf(ure.getValue());
		}
		catch (Exception e){
			throw new NestedRuntimeException(e);
		}
	}
	
	/**
	 * setBoolean stores a boolean value in the user registry
	 * @param userId
	 * @param keyname
	 * @param boolvalue 
	 */
	public static void setBoolean(Id userId, String keyname, boolean boolvalue) {
		try {
			// Stored as the text "true" or "false", which getBoolean reads back with
			// Boolean.valueOf.
			updateRegistryKey( userId, keyname, Boolean.valueOf(boolvalue).toString());
		} 
		catch (Exception e){
			throw new NestedRuntimeException(e);
		}
	}
	
	/**
	 * getString reads a string value from the user registry
	 * @param userId
	 * @param keyname
	 * @param defaultvalue
	 * @return setting
	 */
	public static String getString(Id userId, String keyname, String defaultvalue){
		try {
			UserRegistryEntry ure = UserRegistryEntryManager.loadByUserIdAndKey(userId, keyname);
			if (ure == null){
				return defaultvalue;
			}	
			return ure.getValue();
		}
		catch (Exception e){
			throw new NestedRuntimeException(e);
		}
	}

	/**
	 * setString stores a string value in the user registry
	 * @param userId
	 * @param keyname
	 * @param strvalue 
	 */
	public static void setString(Id userId, String keyname, String strvalue) {
		try {
			updateRegistryKey(userId, keyname, strvalue);
		}
		catch (Exception e){
			throw new NestedRuntimeException(e);
		}
	}

	/**
	 * updateRegistryKey
	 * @param userId
	 * @param keyname
	 * @param targetvalue 
	 */
	private static void updateRegistryKey(Id userId, String keyname, String targetvalue){
		UserRegistryEntry ure = null;
		try {
			// A missing entry, whether returned as null or signalled by KeyNotFoundException,
			// leads to creating one. With a null value and no entry nothing is written, while an
			// existing entry is saved with the null value.
			ure = UserRegistryEntryManager.loadByUserIdAndKey(userId, keyname);
			if ( ure == null )
				throw new KeyNotFoundException("User Reg Entry Not Found: userId="+userId+", keyname="+keyname);

			ure.setValue(targetvalue);
			try {
				UserRegistryEntryManager.save(ure);
			} 
			catch (Exception err){
				throw new NestedRuntimeException(err);
			}
		}
		catch(KeyNotFoundException e){
			// no entry yet: create one unless the value is null
			try {
			if (targetvalue != null){
				ure = new UserRegistryEntry(keyname, targetvalue);
				ure.setUserId(userId);
				UserRegistryEntryManager.save(ure);
				}
			}
			catch (Exception err){
				throw new NestedRuntimeException(err);
			}
		}
		catch(PersistenceException e){
			throw new NestedRuntimeException(e);
		}
	}	

}
