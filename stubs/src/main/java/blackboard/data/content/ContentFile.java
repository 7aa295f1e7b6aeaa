/*
 * Stand-in of the course-management server's file attached to a content item.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class ContentFile extends AbstractContentFile
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(ContentFile.class);

  private List<ChildFile> _childFiles = new ArrayList<ChildFile>();
  private Registry _registry = new Registry();

  public ContentFile()
  {
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("Action", Action.LINK);
  }

  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public Action getAction()
  {
    return (Action) _bbAttributes.getBbEnum("Action");
  }

  public void setAction(Action action)
  {
    _bbAttributes.setBbEnum("Action", action);
  }

  /** The child files (files whose parent is this one), filled by a heavy load. */
  public List<ChildFile> getChildFiles()
  {
    return _childFiles;
  }

  public void setChildFiles(List<ChildFile> childFiles)
  {
    _childFiles = childFiles;
  }

  /** Makes the given file a child of this one (persist the child to store it). */
  public void addChildFile(ChildFile child)
  {
    child.setParentId(getId());
    _childFiles.add(child);
  }

  /** The file's registry entries (file_registry), filled by a heavy load. */
  public Registry getRegistry()
  {
    return _registry;
  }

  public void setRegistry(Registry registry)
  {
    _registry = registry;
  }

  public static final class Action extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    public static final Action LINK = new Action("LINK");
    public static final Action EMBED = new Action("EMBED");
    public static final Action PACKAGE = new Action("PACKAGE");
    public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");

    private Action(String name)
    {
      super(name);
    }
  }
}
