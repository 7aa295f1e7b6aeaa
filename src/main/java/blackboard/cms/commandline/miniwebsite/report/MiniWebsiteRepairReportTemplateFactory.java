package blackboard.cms.commandline.miniwebsite.report;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.resource.Template;
import blackboard.platform.resource.TemplateFactoryUtil;

import java.io.File;

import org.apache.velocity.app.VelocityEngine;

/**
 * MiniWebsiteRepairReportTemplateFactory is the template loader factory for the generated report
 *
 */
public final class MiniWebsiteRepairReportTemplateFactory
{

  /**
   * One engine is built per factory and shared by every template it loads.
   */
  private final VelocityEngine _engine;

  /**
   * Singleton - use getInstance instead
   */
  private MiniWebsiteRepairReportTemplateFactory()
  {
    // The Velocity settings are read from a path relative to the Blackboard directory the
    // configuration service reports.
    ConfigurationService service = ConfigurationServiceFactory.getInstance();
    File velocityConfig = new File(service.getBlackboardDir(), "config/internal/velocity.properties");
    _engine = TemplateFactoryUtil.createVelocityEngine(velocityConfig, "miniwebsitesrepairreporttemplate");
  }

  /**
   * Returns the instance of the template factory
   * @return factory instance
   */
  public static MiniWebsiteRepairReportTemplateFactory getInstance()
  {
    return MiniWebsiteRepairReportTemplateFactoryHolder._instance;
  }

  /**
   * Loads the specified template.
   *
   * @param filename
   *          the filename of the template to load.
   * @return the template.
   */
  public Template loadTemplate(String filename)
  {
    // Each call returns a new Template, so parameters set for one report do not carry over to the
    // next.
    return new Template(filename, _engine);
  }



  /**
   * Holder idiom: the JVM creates the instance on the first getInstance call, once and
   * thread-safely.
   */
  private static class MiniWebsiteRepairReportTemplateFactoryHolder
  {
    public static MiniWebsiteRepairReportTemplateFactory _instance = new MiniWebsiteRepairReportTemplateFactory();
  }
}
