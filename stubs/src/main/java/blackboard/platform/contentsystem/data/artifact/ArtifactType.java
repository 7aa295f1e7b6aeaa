/*
 * Stand-in of the course-management server's artifact types; the name is what the file metadata stores.
 */
package blackboard.platform.contentsystem.data.artifact;

public enum ArtifactType
{
  HTML("html");

  private final String _name;

  ArtifactType(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  /** The type of the given name (case ignored), or null. */
  public static ArtifactType fromName(String name)
  {
    for (ArtifactType type : values())
    {
      if (type.getName().equalsIgnoreCase(name))
      {
        return type;
      }
    }
    return null;
  }
}
