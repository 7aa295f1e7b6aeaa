package blackboard.cms.artifact;

import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;
import java.util.regex.Pattern;

/**
 * This is the interface for Artifact Managers. It provides functionality to handle artifacts stored in the Blackboard.
 * <p>
 * An artifact is just an embeddable HTML fragment. It is referenced from the HTML content of a learning object by an
 * artifact tag such as:
 * <p>
 *
 * <pre>
 * <code>
 *  {@literal @}X@artifact_1_sharedcourse_1_1@X@
 * </code>
 * </pre>
 *
 * @see BaseArtifact
 */
public interface ArtifactManager {
  /**
   * A string used to indicate that the text representation of a tool is an artifact. It's the prefix of the artifact
   * tag.
   */
  public static final String ARTIFACT_PREFIX = "@X@artifact_";

  /**
   * A string used to indicate that the text representation of a tool is an artifact. It's the suffix of an artifact
   * tag.
   */
  public static final String ARTIFACT_SUFFIX = "@X@";

  /**
   * Text representation of an artifact. Using this when we don't care about the content ID of the artifact.
   */
  public static final String TOOLS_ARTIFACT = ARTIFACT_PREFIX + "(\\w+)" + ARTIFACT_SUFFIX;
  /**
   * Pattern used to find the possible block ID used by Tools.
   */
  public static final Pattern TOOLS_ARTIFACT_PATTERN = Pattern.compile(TOOLS_ARTIFACT);

  /**
   * Saves the artifact in the Blackboard.
   *
   * @throws SaveArtifactException
   */

  @Transaction
  public abstract String save(BaseArtifact artifact)
      throws SaveArtifactException, CircularReferenceException, Exception;

  /**
   * Saves the artifact for the given user and context.
   *
   * @see #save(BaseArtifact)
   */

  @Transaction
  public abstract String save(BaseArtifact artifact, User user, Context context)
      throws SaveArtifactException, CircularReferenceException, Exception;


  /**
   * Returns the resolved contents of the specified file.
   *
   * @param portalname  The name of the portal the artifact is stored in.
   * @param path        The file name of the artifact.
   *
   * @see #getResolvedFileContent(String, Context)
   */
  public abstract String getResolvedFileContent(String portalname, String path)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Same lookup as getResolvedFileContent(String, String), but with an explicit security context.
   */
  public abstract String getResolvedFileContent(String portalname, String path, Context ctx)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Looks up by path alone, with no portal name.
   */
  public abstract String getResolvedFileContent(String path) throws BridelinException, CircularReferenceException,
      Exception;

  /**
   * Path-only lookup with an explicit security context.
   */
  public abstract String getResolvedFileContent(String path, Context ctx) throws BridelinException,
      CircularReferenceException, Exception;

  /**
   * Method used to retrieve an artifact from Blackboard for editing purposes.
   *
   * @param entryid
   * @param createnew
   * @param path
   *
   * @throws BridelinException
   * @throws CircularReferenceException
   * @throws Exception
   */

  public abstract BaseArtifact getArtifactContentForLearningObject(String entryid, boolean createnew, String path)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Method used by Blackboard tools to save an artifact to the repository.
   *
   * @param artifact
   *
   * @throws BridelinException
   * @throws SaveArtifactException
   * @throws CircularReferenceException
   * @throws Exception
   */

  public abstract String saveArtifactForTools(ArtifactFile artifact)
      throws com.bridelin.common.api.BridelinException, SaveArtifactException, CircularReferenceException, Exception;

  /**
   * Same as saveArtifactForTools(ArtifactFile), but saves under the given context. The return
   * value is a String in both forms.
   */
  public abstract String saveArtifactForTools(ArtifactFile artifact, Context ctx)
      throws com.bridelin.common.api.BridelinException, SaveArtifactException, CircularReferenceException, Exception;

  /**
   * Gets the HTML fragment that is the content of an artifact.
   *
   * @param artifactTag  The artifact's tag contained in the learning object
   * @param resolveNames Whether names in the content should be resolved
   */
  public abstract String getContentForLearningObject(String artifactTag, boolean resolveNames)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Context-taking form of getContentForLearningObject. Pass the same tag and resolveNames values
   * as for the two-argument form.
   */
  public abstract String getContentForLearningObject(String artifactTag, boolean resolveNames, Context ctx)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Get all normal content items (like word/html/pdf) content type
   *
   * @param strEntryIdPath
   *
   * @throws Exception
   */
  public abstract List<SimpleCSItem> getContentArtifactsByType(String strEntryIdPath)
      throws Exception;

  /**
   * Gets an artifact by its entry ID.
   *
   * @param artifactID   The entry ID of the artifact stored in the repository.
   * @param resolvenames Indicates whether the content should be resolved or not.
   */
  public abstract BaseArtifact getFormattedArtifactById(String artifactID, boolean resolvenames)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Gets an artifact by its entry ID.
   *
   * @param artifactID   The entry ID of the artifact stored in the repository.
   * @param resolvenames Indicates whether the content should be resolved or not.
   */
  public abstract BaseArtifact getFormattedArtifactById(String artifactID, boolean resolvenames, Context ctx)
      throws BridelinException, CircularReferenceException, Exception;

  /**
   * Returns the metadata attributes for one entry ID as a single String.
   */
  public abstract String getMetadataAttributesContent(String entryId) throws BridelinException, Exception;


  /**
   * Decides from a FileSystemEntry whether it is treated as an artifact.
   */
  public abstract boolean getIsAsArtifact(FileSystemEntry asset);

  /**
   * Overload for callers that already hold the FileSystemEntry. The String overload below takes
   * only an entry ID.
   */
  public abstract ArtifactType getArtifactType(FileSystemEntry fse);

  /**
   * Resolves the type from an entry ID string instead of a loaded entry.
   */
  public abstract ArtifactType getArtifactType(String strEntryId);
}
