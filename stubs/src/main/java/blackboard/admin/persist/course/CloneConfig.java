/*
 * Stand-in of the course-management server's settings of one course copy (clone).
 */
package blackboard.admin.persist.course;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.CourseCloneConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloneConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum Area
  {
    ALL, MEMBERSHIP_EXACT
  }

  public enum CopyType
  {
    COPY_EXACT_COURSE
  }

  private final Set<Area> _areas = EnumSet.noneOf(Area.class);
  private CopyType _copyType;
  private CourseCloneConfig.CloneOptions _cloneOptions = CourseCloneConfig.CloneOptions.LINKS;
  private String _hostName;
  private boolean _cloneForDecrossList;
  private Id _membershipDataSourceId = Id.UNSET_ID;
  private Boolean _reconcileFlag;
  private String _csDir;
  private boolean _csDirVerified;
  private boolean _fromAdminPanel;
  private final Set<String> _excludedCsFolderIds = new HashSet<String>();
  private boolean _hadWarnings;
  private final List<String> _warningMessages = new ArrayList<String>();

  public void includeArea(Area area)
  {
    _areas.add(area);
  }

  public boolean isAreaIncluded(Area area)
  {
    return _areas.contains(area);
  }

  public void setCopyType(CopyType copyType)
  {
    _copyType = copyType;
  }

  public CourseCloneConfig.CloneOptions getCloneOptions()
  {
    return _cloneOptions;
  }

  public void setCloneOptions(CourseCloneConfig.CloneOptions options)
  {
    _cloneOptions = options;
  }

  public void setHostName(String hostName)
  {
    _hostName = hostName;
  }

  public void setCloneForDecrossList(boolean cloneForDecrossList)
  {
    _cloneForDecrossList = cloneForDecrossList;
  }

  public void setMembershipDataSourceId(Id id)
  {
    _membershipDataSourceId = id;
  }

  public void setReconcileFlag(Boolean reconcile)
  {
    _reconcileFlag = reconcile;
  }

  public String getCsDir()
  {
    return _csDir;
  }

  public void setCsDir(String csDir)
  {
    _csDir = csDir;
  }

  public void setCsDirVerified(boolean verified)
  {
    _csDirVerified = verified;
  }

  public boolean isFromAdminPanel()
  {
    return _fromAdminPanel;
  }

  /** Content-system entry ids (folders) the copy leaves out. */
  public Set<String> getExcludedCsFolderIds()
  {
    return _excludedCsFolderIds;
  }

  public boolean getHadWarnings()
  {
    return _hadWarnings;
  }

  public void setHadWarnings(boolean hadWarnings)
  {
    _hadWarnings = hadWarnings;
  }

  /** Adds a warning for the copy's report: the message of the key in the named bundle. */
  public void addWarningMessage(String bundle, String key, Object[] args)
  {
    _warningMessages.add(blackboard.platform.intl.BundleManagerFactory.getInstance().getBundle(bundle)
        .getString(key, args));
  }
}
