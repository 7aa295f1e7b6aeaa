package blackboard.cms.commandline.miniwebsite.report;

import blackboard.platform.resource.TemplateLoader;

/**
 * MiniWebsiteRepairReportTemplateLoader is the template loader for the generated report.
 *
 */
public class MiniWebsiteRepairReportTemplateLoader extends TemplateLoader
{
  /**
   * This is a relative template root, handed to TemplateLoader for the repair report templates.
   */
  private static final String TEMPLATE_ROOT = "config/internal/renderers/mini-website-repair";

  /**
   * Creates a new MiniWebsiteRepairReportTemplateLoader.
   */
  public MiniWebsiteRepairReportTemplateLoader()
  {
    super(TEMPLATE_ROOT);
  }
}
