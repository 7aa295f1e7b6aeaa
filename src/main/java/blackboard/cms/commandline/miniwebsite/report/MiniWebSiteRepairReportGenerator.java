package blackboard.cms.commandline.miniwebsite.report;

import blackboard.cms.commandline.miniwebsite.CSResourceLinkWithCsData;
import blackboard.data.course.Course;
import blackboard.platform.resource.Template;
import blackboard.util.CollectionUtils;

import java.io.Writer;
import java.util.List;
import java.util.Set;

/**
 * MiniWebSiteRepairReportGenerator generates the report of a mini website repair run for a course, based on
 * the "resource-links-report.vm" template.
 */
public class MiniWebSiteRepairReportGenerator
{
  /**
   * creates a new resource-links-report file for the specified course.
   * @param writer - the Writer object
   * @param course - the course
   * @param resourceLinksCreated - list of resource links.
   * @param csFilesUpdated - list of content system files that were generated.
   * @param referencedCsEntitiesNotFound - list of content system entities that are referenced in the cs_data content
   * files, but their associated cs_project/cs_entry was not found in the system.
   * @param numOfParsedFilesForCurrentCourse - number of content system files in the current course that were parsed
   * @param duration - the running time of the miniwebsite repair tool for the current course
   */
  public static void generateReport(Writer writer, Course course, List<CSResourceLinkWithCsData> resourceLinksCreated,
    Set<String> csFilesUpdated, Set<String> referencedCsEntitiesNotFound, int numOfParsedFilesForCurrentCourse, String duration)
  {
    // load the template
    Template template = MiniWebsiteRepairReportTemplateFactory.getInstance()
      .loadTemplate("resource-links-report.vm");

    // set resourceLinks attribute list in the template
    template.setParameter("resourceLinks", resourceLinksCreated);

    // set the number of resourceLinks created
    int numOfResourceLinksCreated = 0;
    // A null or empty collection leaves the count at 0, and size() is only called once notEmpty
    // holds. The collection itself is still passed as given, even when null. For example, three
    // links created give numOfResourceLinksCreated = 3.
    if(CollectionUtils.notEmpty(resourceLinksCreated))
    {
      numOfResourceLinksCreated = resourceLinksCreated.size();
    }
    // The template gets the count as its own parameter, apart from the list, so it always receives
    // a number.
    template.setParameter("numOfResourceLinksCreated", numOfResourceLinksCreated);

    // set csFilesUpdated attribute
    template.setParameter("csFilesUpdated", csFilesUpdated);
    int numOfFilesUpdated = 0;
    // Same rule as the resource links: the count stays 0 unless the set has entries.
    if(CollectionUtils.notEmpty(csFilesUpdated))
    {
      numOfFilesUpdated = csFilesUpdated.size();
    }
    template.setParameter("numOfFilesUpdated", numOfFilesUpdated);

    // set referencedCsEntitiesNotFound attribute
    template.setParameter("referencedCsEntitiesNotFound", referencedCsEntitiesNotFound);
    int numOfCSEntriesNotFound = 0;
    // Same rule again: a null or empty set reports 0 entities not found.
    if(CollectionUtils.notEmpty(referencedCsEntitiesNotFound))
    {
      numOfCSEntriesNotFound = referencedCsEntitiesNotFound.size();
    }
    template.setParameter("numOfCSEntriesNotFound", numOfCSEntriesNotFound);

    // set the course attribute
    template.setParameter("course", course);

    // set numOfParsedFilesForCurrentCourse
    template.setParameter("numOfParsedFilesForCurrentCourse", numOfParsedFilesForCurrentCourse);

    // set running duration
    template.setParameter("duration", duration);

    // evaluate the velocity template
    template.evaluate(writer);
  }
}
