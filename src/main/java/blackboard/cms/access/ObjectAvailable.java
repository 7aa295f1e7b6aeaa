package blackboard.cms.access;

/**
 * Returns availability info for some CMS Object
 */
public interface ObjectAvailable {
	
	boolean isAvailable();
	/**
	 * Null means no course tool applies, so the manager checks no tool visibility.
	 */
	String getAppName();
}
