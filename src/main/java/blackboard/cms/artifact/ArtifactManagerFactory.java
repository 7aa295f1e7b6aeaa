package blackboard.cms.artifact;

/**
 * Factory class used to access an Artifact Manager instance.
 *
 * @see ArtifactManager
 *
 */
public class ArtifactManagerFactory {

  /**
   * Returns the Artifact Manager instance.
   *
   * @see ArtifactManager
   */
  public static ArtifactManager getInstance() {
    // Delegates to the Ex factory, so callers get the extended manager typed as the base
    // interface.
    return ArtifactManagerExFactory.getInstance();
  }
}
