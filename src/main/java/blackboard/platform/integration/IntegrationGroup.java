package blackboard.platform.integration;

import blackboard.cms.bridelin.impl.BaseGroup;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

/**
 * 
 * A group based on a LMS Integration subscription.
 * 
 */
public class IntegrationGroup extends BaseGroup
{
  /**
   * Prefix that marks principal IDs belonging to integration groups.
   */
  public static final String PRINCIPAL_ID_PREFIX = "AS:ITG:";
  protected LmsIntegration _integration;

  public IntegrationGroup(LmsIntegration integration)
  {
    _integration = integration;
  }

  /**
   * @return display name to be presented to user
   */
  @Override
  public String getDisplayName()
  {
    // Uses the default bundle key; the overload below lets callers choose a different message.
    return getDisplayName("integration_cg.display");
  }

  /**
   * @return display name to be presented to user
   */
  public String getDisplayName(String bundleKey)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getDisplayTitle());
    sb.append(" (");
    sb.append(getIdentifier());
    sb.append("): ");
    sb.append(getAllPermissionsLabel());
    return BundleManagerFactory.getInstance().getBundle("integration").getString(bundleKey, new String[] { sb.toString() });
  }

  protected String getAllPermissionsLabel()
  {
    return LocalizationUtil.getBundleString("integration", "integration.allperm.label");
  }

  /**
   * @return identifier
   */
  @Override
  public String getIdentifier()
  {
    return _integration.getInstitutionGlcid();
  }

  /**
   * @return description to be presented to user as descriptive name
   */
  @Override
  public String getDisplayTitle()
  {
    return _integration.getShortName();
  }

  /**
   * @return the identifier, used as the ID
   */
  @Override
  public String getID()
  {
    // Same value as getIdentifier(), so the group ID is the institution GLCID.
    StringBuilder sb = new StringBuilder(getIdentifier());
    return sb.toString();
  }

  /**
   * @return "AS:ITG:"
   */
  @Override
  public String getPrincipalPrefix()
  {
    return PRINCIPAL_ID_PREFIX;
  }
}
