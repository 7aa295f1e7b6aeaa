package blackboard.cms.artifact;

import blackboard.cms.bridelin.impl.BlackboardFileMetaData.LockFileOption;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData.ShareCommentOption;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.util.StringUtil;

/**
 * An HTML fragment that is stored as a file and can be embedded in content.
 *
 * @see ArtifactManager
 * @see ArtifactManagerFactory
 *
 */

public class BaseArtifact implements ArtifactFile {
  protected String _name;
  protected String _path;
  protected String _content;
  /**
   * Starts as HTML. Every type setter ignores null, so a null or unresolved type leaves it as
   * HTML.
   */
  protected ArtifactType _type = ArtifactType.HTML;
  /**
   * Starts as FALSE. setLockFile ignores null, so it keeps this value until a non-null option
   * arrives.
   */
  protected LockFileOption _lockFile = LockFileOption.FALSE;
  /**
   * Starts as null, unlike type and lock file. setShareComments(ShareCommentOption) accepts null
   * and can clear it again.
   */
  protected ShareCommentOption _shareComments = null;

  /**
   * Only the ten-argument constructors set these two fields. Every other construction leaves them
   * null.
   */
  protected String _enableVersioning;
  protected String _enableTracking;

  /**
   * Only the eight- and ten-argument constructors take this flag. The others leave it true.
   */
  protected boolean _artifactEnabled = true;
  /**
   * A null or empty value makes isCreateNew() return true.
   */
  protected String _entryId;

  /**
   * Whether saving may overwrite an existing file with the same name.
   */
  protected boolean _overwriteIfSameName = false;

  public static final String ARTIFACT_FILE_EXTENSION = ".html";

  /**
   * Creates an artifact.
   *
   * @param name                The name of the artifact.
   * @param path                The path of the artifact.
   * @param type                The type of the artifact.
   * @param content             The content of the artifact.
   * @param overWriteIfSameName Whether an existing file with the same name may be overwritten.
   * @param entryId             The entry ID of the artifact, used only if is not creating a new one.
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see ArtifactType
   * @see #setArtifactType(String)
   */

  public BaseArtifact(String name, String path, String type, String content, boolean overWriteIfSameName,
                      String entryId) {
    this._name = name;
    this._path = path;
    this._content = content;
    this._entryId = entryId;
    // A null type name is skipped here, so the HTML default stays.
    setArtifactType(type);
    // This is the only constructor that sets the overwrite flag. All others keep false.
    this._overwriteIfSameName = overWriteIfSameName;
  }

  /**
   * Creates an artifact.
   *
   * @param name    The name of the artifact.
   * @param path    The path of the artifact.
   * @param type    The type of the artifact.
   * @param content The content of the artifact.
   * @param entryId The entry ID of the artifact, used only if is not creating a new one.
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see ArtifactType
   * @see #setArtifactType(String)
   */
  public BaseArtifact(String name, String path, String type, String content, String entryId) {
    // Leaves the lock option FALSE, share comments null, the artifact enabled and overwriting off.
    this._name = name;
    this._path = path;
    this._content = content;
    this._entryId = entryId;
    // Type is set after the plain fields, matching the other string-typed constructor.
    setArtifactType(type);
  }


  /**
   * Creates an artifact.
   *
   * @param name            The name of the artifact.
   * @param path            The path of the artifact.
   * @param type            The type of the artifact.
   * @param content         The content of the artifact.
   * @param lockFile        The name of the lockfile option. See LockFileOption for valid strings.
   * @param shareComments   The name of the share comments option. See ShareCommentOption for valid strings.
   * @param artifactEnabled Indicates whether the artifact is enabled.
   * @param entryId         The entry ID of the artifact, should be null if creating new artifacts
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see LockFileOption
   * @see ShareCommentOption
   * @see ArtifactType
   * @see #BaseArtifact(String, String, ArtifactType, String, LockFileOption, ShareCommentOption, boolean, String)
   */
  public BaseArtifact(String name, String path, String type, String content, String lockFile,
                      String shareComments, boolean artifactEnabled, String entryId) {
    // Names go straight to fromName, not through the null-guarding String setters, so a null name
    // still reaches fromName. What fromName returns is then applied by the typed constructor.
    this(name, path, ArtifactType.fromName(type), content, LockFileOption.fromName(lockFile),
        ShareCommentOption.fromName(shareComments), artifactEnabled, entryId);
  }

  /**
   * Creates an artifact.
   *
   * @param name             The name of the artifact.
   * @param path             The path of the artifact.
   * @param type             The type of the artifact.
   * @param content          The content of the artifact.
   * @param lockFile         The name of the lockfile option. See LockFileOption for valid strings.
   * @param shareComments    The name of the share comments option. See ShareCommentOption for valid strings.
   * @param enableVersioning A string indicating whether the artifact has versioning enabled.
   * @param enableTracking   A string indicating whether the artifact has tracking enabled.
   * @param artifactEnabled  Indicates whether the artifact is enabled.
   * @param entryId          The entry ID of the artifact.
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see LockFileOption
   * @see ShareCommentOption
   * @see ArtifactType
   * @see #BaseArtifact(String, String, ArtifactType, String, LockFileOption, ShareCommentOption, boolean, String)
   */
  public BaseArtifact(String name, String path, String type, String content, String lockFile,
                      String shareComments, String enableVersioning, String enableTracking,
                      boolean artifactEnabled, String entryId) {
    this(name, path, ArtifactType.fromName(type), content, LockFileOption.fromName(lockFile),
        ShareCommentOption.fromName(shareComments), artifactEnabled, entryId);
    // Set after delegation because the delegated constructor has no parameters for these values.
    this._enableVersioning = enableVersioning;
    this._enableTracking = enableTracking;
  }

  /**
   * Creates an artifact.
   *
   * @param name            The name of the artifact.
   * @param path            The path of the artifact.
   * @param type            The type of the artifact.
   * @param content         The content of the artifact.
   * @param lockFile        The lockfile option for the artifact. See LockFileOption for valid values.
   * @param shareComments   The sharedComments option for the artifact. See ShareCommentOption for valid values.
   * @param artifactEnabled Indicates whether the artifact is enabled.
   * @param entryId         The entry ID of the artifact.
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see LockFileOption
   * @see ShareCommentOption
   * @see ArtifactType
   * @see #setArtifactType(ArtifactType)
   */
  public BaseArtifact(String name, String path, ArtifactType type, String content,
                      LockFileOption lockFile, ShareCommentOption shareComments,
                      boolean artifactEnabled, String entryId) {
    this._name = name;
    this._path = path;
    this._content = content;
    // The three option setters handle null differently. A null type keeps HTML and a null lock
    // option keeps FALSE, but a null share option stores null.
    setArtifactType(type);
    setLockFile(lockFile);
    // Share comments may end up null here. getShareCommentsAsString() then returns an empty
    // string.
    setShareComments(shareComments);
    this._artifactEnabled = artifactEnabled;
    // A null or empty entry ID makes this a new artifact for isCreateNew().
    this._entryId = entryId;
  }

  /**
   * Creates an artifact.
   *
   * @param name             The name of the artifact.
   * @param path             The path of the artifact.
   * @param type             The type of the artifact.
   * @param content          The content of the artifact.
   * @param lockFile         The lockfile option for the artifact. See LockFileOption for valid values.
   * @param shareComments    The sharedComments option for the artifact. See ShareCommentOption for valid values.
   * @param enableVersioning A string indicating whether the artifact has versioning enabled.
   * @param enableTracking   A string indicating whether the artifact has tracking enabled.
   * @param artifactEnabled  Indicates whether the artifact is enabled.
   * @param entryId          The entry ID of the artifact.
   *
   * @see ArtifactManager#save(BaseArtifact)
   * @see LockFileOption
   * @see ShareCommentOption
   * @see ArtifactType
   * @see #BaseArtifact(String, String, ArtifactType, String, LockFileOption, ShareCommentOption, boolean, String)
   */
  public BaseArtifact(String name, String path, ArtifactType type, String content,
                      LockFileOption lockFile, ShareCommentOption shareComments,
                      String enableVersioning, String enableTracking, boolean artifactEnabled, String entryId) {
    // Versioning and tracking are assigned after delegating, so the delegated constructor never
    // sees them.
    this(name, path, type, content, lockFile, shareComments, artifactEnabled, entryId);
    this._enableVersioning = enableVersioning;
    this._enableTracking = enableTracking;
  }

  /**
   * @return The name of the artifact.
   */
  public String getName() {
    return this._name;
  }

  /**
   * @return The path of the artifact.
   */
  public String getPath() {
    return this._path;
  }

  /**
   * @return The content of the artifact.
   */
  @Override
  public String getContent() {
    return this._content;
  }

  /**
   * @return A string representation of the artifact type, or an empty string if there is none.
   *
   * @see ArtifactType
   */
  public String getTypeAsString() {
    String strType = "";
    // Guards against a null type. _type is protected, so subclasses can assign it directly.
    if ((this._type != null)) {
      strType = this._type.getName();
    }
    return strType;
  }

  /**
   * Gets the artifact type.
   *
   * @see ArtifactType
   */
  public ArtifactType getType() {
    return this._type;
  }

  /**
   * Set the artifact type. A null type is ignored.
   *
   * @see ArtifactType
   * @see #setArtifactType(String)
   */
  public void setArtifactType(ArtifactType type) {
    // Null is ignored so the current type, HTML at first, is never cleared.
    if (type != null) {
      this._type = type;
    }
  }

  /**
   * Set the artifact type by name. A null name is ignored.
   *
   * @see ArtifactType
   * @see #setArtifactType(ArtifactType)
   */
  public void setArtifactType(String type) {
    if (type != null) {
      // Whatever fromName returns goes through the null check above. A null result leaves the type
      // unchanged.
      setArtifactType(ArtifactType.fromName(type));
    }
  }

  /**
   * Get lockfile option in String.
   *
   * @see #getLockFile()
   * @see LockFileOption
   */
  public String getLockFileAsString() {
    String strLockFile = "";
    if ((this._lockFile != null)) {
      strLockFile = this._lockFile.getName();
    }

    return strLockFile;
  }

  /**
   * Get the lockfile option.
   *
   * @see #getLockFileAsString()
   * @see LockFileOption
   */
  public LockFileOption getLockFile() {
    return this._lockFile;
  }

  /**
   * Set the lockfile option. A null option is ignored.
   *
   * @see #getLockFile()
   * @see #setLockFile(String)
   */
  public void setLockFile(LockFileOption option) {
    // Null is ignored, so the lock option never becomes null through this setter.
    if (option != null) {
      this._lockFile = option;
    }
  }

  /**
   * Set the lockfile option by name. A null name is ignored.
   *
   * @see #getLockFile()
   * @see #setLockFile(LockFileOption)
   * @see LockFileOption
   */
  public void setLockFile(String option) {
    if (option != null) {
      // A null result from fromName is likewise ignored by the typed setter.
      setLockFile(LockFileOption.fromName(option));
    }
  }

  /**
   * Gets the sharecomments value as a string.
   *
   * @see #getShareComments()
   * @see ShareCommentOption
   */
  public String getShareCommentsAsString() {
    String strShareComments = "";
    if ((this._shareComments != null)) {
      strShareComments = this._shareComments.getName();
    }

    return strShareComments;
  }

  /**
   * Gets the sharecomments value.
   *
   * @see #getShareCommentsAsString()
   * @see ShareCommentOption
   */
  public ShareCommentOption getShareComments() {
    return this._shareComments;
  }

  /**
   * Sets the sharecomments value.
   *
   * @see #getShareComments()
   * @see #setShareComments(String)
   * @see ShareCommentOption
   */
  public void setShareComments(ShareCommentOption option) {
    // Unlike the other option setters, this one stores null and clears the option.
    this._shareComments = option;
  }

  /**
   * Sets the sharecomments value by name. A null name is ignored.
   *
   * @see #getShareComments()
   * @see #setShareComments(ShareCommentOption)
   * @see ShareCommentOption
   */
  public void setShareComments(String option) {
    if (option != null) {
      // Only a null name is skipped. A non-null name whose fromName result is null still clears
      // the option.
      setShareComments(ShareCommentOption.fromName(option));
    }
  }

  /**
   * Gets the enableVersioning value.
   *
   * @see #getEnableTracking()
   */
  public String getEnableVersioning() {
    return this._enableVersioning;
  }

  /**
   * Gets the enableTracking value.
   *
   * @see #getEnableVersioning()
   */
  public String getEnableTracking() {
    return this._enableTracking;
  }

  /**
   * @return Whether the artifact is enabled.
   */
  public boolean isArtifactEnabled() {
    return this._artifactEnabled;
  }

  /**
   * @return The entry ID of the artifact.
   */
  public String getEntryId() {
    return this._entryId;
  }

  /**
   * An artifact without an entry ID is a new one.
   */
  public boolean isCreateNew() {
    boolean createNew = true;
    // Any entry ID that StringUtil.isEmpty accepts, such as null, marks the artifact as not yet
    // stored.
    if (!StringUtil.isEmpty(_entryId)) {
      createNew = false;
    }
    return createNew;
  }

  /**
   * @return The overwriteIfSameName
   */
  public boolean isOverwriteIfSameName() {
    return _overwriteIfSameName;
  }

  /**
   * @param overwriteIfSameName The overwriteIfSameName to set
   */
  public void setOverwriteIfSameName(boolean overwriteIfSameName) {
    this._overwriteIfSameName = overwriteIfSameName;
  }

  /**
   * @param name The new artifact name to set.
   */
  public void setName(String name) {
    this._name = name;
  }
}
