/*
 * Decides course availability by running the loaded course through a FilteredList with a
 * CourseAvailabilityFilter; the course counts as available exactly when the filter keeps it.
 */
package blackboard.cms.access;

import blackboard.data.course.Course;
import blackboard.data.course.CourseAvailabilityFilter;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.FilteredList;

import java.util.ArrayList;
import java.util.List;

/**
 * Course availability info
 * 
 */
public class CourseAvailable extends ObjectAvailableImpl {
	
	private final Course _course;
	
	public CourseAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		_course = ( Course )objId.loadObject();
	}

	@Override
	public boolean isAvailable() {
		List<Course> courses = new ArrayList<Course>();
		courses.add ( _course );
		// The list holds only this course, so the filtered result has zero or one element.
		FilteredList< Course > fl = new FilteredList<Course>( courses, new CourseAvailabilityFilter( true, true ) );
		return !fl.apply().isEmpty();
	}

}
