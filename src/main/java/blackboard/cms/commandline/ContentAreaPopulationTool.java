/*
 * Supplies the area labels and the error output that content-area tools log when the area they
 * target is turned off in the content system.
 */
package blackboard.cms.commandline;

import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.db.logging.Logger;

/**
 * Abstract class for populating the content system's content areas.
 */
public abstract class ContentAreaPopulationTool
{
    /**
     * Area names come from the content system's top-level directory names and are read once, when
     * the class loads.
     */
    public static final String COURSES_CONTENT_AREA = BridelinData.Courses.getTLDName();
    public static final String ORGS_CONTENT_AREA = BridelinData.Orgs.getTLDName();
    public static final String COURSES_OR_ORGS_CONTENT_AREA = COURSES_CONTENT_AREA + " or " + ORGS_CONTENT_AREA;
    public static final String USERS_CONTENT_AREA = BridelinData.Users.getTLDName();

    public static final String COURSE = "course";
    public static final String ORGANIZATION = "organization";
    public static final String COURSE_OR_ORGANIZATION = "course or organization";
    public static final String USER = "user";

    private static final String CONTENT_AREA_AVAILABILITY_LOC =
        "\nTo enable content area availability, go to Administrator Panel > " +
        "(Blackboard Content System) Settings > Content Area Availability via the UI.\n";

    /**
     * Logs three errors: labels USERS_CONTENT_AREA and USER, for example, give an "is currently
     * unavailable" line for the users area, then "No user directories were created." and then the
     * settings hint.
     */
    public void printContentAreaAvailabilityErrorMsg(Logger logger, String contentAreaLabel,
        String contentAreaDirectoriesLabel)
    {
        logger.error("The " + contentAreaLabel + " content area directory is currently unavailable.");
        logger.error("No " + contentAreaDirectoriesLabel + " directories were created.");
        logger.error(CONTENT_AREA_AVAILABILITY_LOC);
    }

    /**
     * For callers that write their own first message; the settings hint follows it.
     */
    public void printContentAreaAvailabilityErrorMsg(Logger logger, String msg)
    {
        logger.error(msg);
        logger.error(CONTENT_AREA_AVAILABILITY_LOC);
    }
}
