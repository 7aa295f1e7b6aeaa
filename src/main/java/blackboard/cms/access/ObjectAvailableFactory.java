/*
 * Maps the data type of an object id to the availability class that handles it and builds one
 * instance per request by reflection, passing the object id and user id to that class's two-Id
 * constructor. Lookups go through the lazily created singleton, whose constructor fills the map;
 * ids of unregistered types get the base class, which always reports available.
 */
package blackboard.cms.access;

import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Factory class for instances of {@link ObjectAvailable}
 * 
 */
public class ObjectAvailableFactory {
	
	/**
	 * Static and shared; written only while the singleton is constructed, then read by
	 * getObjectAvailable. Each registered class needs a constructor taking (Id, Id).
	 */
	private static HashMap< DataType, Class< ? extends ObjectAvailableImpl > > _supportedTypes = new HashMap< DataType, Class< ? extends ObjectAvailableImpl > >();
  private static volatile ObjectAvailableFactory _factory = null;

  /**
   * @return ObjectAvailableFactory instance
   */
  public static ObjectAvailableFactory get() {
    // Double-checked locking; the volatile field lets other threads see the fully constructed
    // factory.
    if( _factory == null ) {
      synchronized( ObjectAvailableFactory.class ) {
        if( _factory == null ) {
          _factory  = new ObjectAvailableFactory();
        }
      }
    }
    return _factory;
  }
  
  /** 
   * private ctor registers the {@link ObjectAvailable} implementations for the supported {@link DataType}s
   */
  private ObjectAvailableFactory() {
  	registerType( Content.DATA_TYPE, ContentAvailable.class );
  	registerType( Forum.DATA_TYPE, ForumAvailable.class );
  	registerType( Announcement.DATA_TYPE, AnnouncementAvailable.class );
  	registerType( Blog.DATA_TYPE, BlogAvailable.class );
  	registerType( StaffInfo.DATA_TYPE, StaffInfoAvailable.class );
    registerType( Course.DATA_TYPE, CourseAvailable.class );
  }
  
  private void registerType( DataType datatype, Class<? extends ObjectAvailableImpl> availableClass ) {
  	_supportedTypes.put( datatype, availableClass );
  }

  public ObjectAvailable getObjectAvailable(Id id, Id userId) throws InstantiationException, IllegalAccessException, IllegalArgumentException, SecurityException, InvocationTargetException, NoSuchMethodException {
  	Class<? extends ObjectAvailableImpl> supportedClass = _supportedTypes.get(id.getDataType()); 
		if (supportedClass != null) {
			// Reflection errors, and a PersistenceException thrown by the subclass constructor
			// wrapped as InvocationTargetException, propagate to the caller.
			return supportedClass.getDeclaredConstructor( Id.class, Id.class ).newInstance( id, userId );
		}
		// just return the base/always available class
		return new ObjectAvailableImpl( id, userId );
	}

}
