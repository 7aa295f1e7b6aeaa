package blackboard.cms.artifact;

public class SaveArtifactException extends Exception {
  public enum Type {
    DUPLICATE_NAME("DUPLICATE_NAME"),
    ENTRY_LOCKED("ENTRY_LOCKED"),
    INVALID_STRING_IN_NAME("INVALID_STRING_IN_NAME"),
    /**
     * The constant name differs from its key. Renaming the constant does not change which message
     * is looked up.
     */
    INSUFFICIENT_PERMISSION("UPLOAD_PERMISSIONS"),
    NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA("NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA"),
    QUOTA_EXCEEDED_ERROR("QUOTA_EXCEEDED_ERROR"),
    /**
     * The only case with no key. getMessageKey() on the exception never returns it.
     */
    UNKNOWN(null);

    private String _messageKey = null;

    /**
     * Constructor for the type.
     *
     * @param messageKey The message key.
     */
    Type(String messageKey) {
      this._messageKey = messageKey;
    }

    /**
     * Returns the message key.
     *
     * @return String the message key.
     */
    public String getMessageKey() {
      return this._messageKey;
    }
  }

  /**
   * Header string displayed to the user if error occurs.
   */
  public static final String ERROR_TITLE = "error.save.reusable.object";

  /**
   * Constructors that take no type keep UNKNOWN, so isKnownException() is false for them.
   */
  private Type _type = Type.UNKNOWN;

  public SaveArtifactException() {
    super();
  }

  public SaveArtifactException(SaveArtifactException.Type type) {
    // A null type is stored as given. getType() then returns null, while isKnownException() treats
    // it like UNKNOWN.
    this._type = type;
  }

  /**
   * @param message The exception message
   * @param cause   The cause of the exception
   */
  public SaveArtifactException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @param type    The type of the exception.
   * @param message The exception message.
   * @param cause   The cause of the exception.
   */
  public SaveArtifactException(SaveArtifactException.Type type, String message, Throwable cause) {
    super(message, cause);
    this._type = type;
  }

  /**
   * Create an SaveArtifactException with the given message.
   *
   * @param message The exception message.
   */
  public SaveArtifactException(String message) {
    super(message);
  }

  /**
   * @param type    The saveartifact exception type.
   * @param message The message.
   */
  public SaveArtifactException(Type type, String message) {
    super(message);
    this._type = type;
  }

  public SaveArtifactException(Throwable cause) {
    super(cause);
  }

  /**
   * @param type  The type of the saveartifact exception.
   * @param cause The cause of the exception.
   */
  public SaveArtifactException(SaveArtifactException.Type type, Throwable cause) {
    super(cause);
    this._type = type;
  }

  public boolean isKnownException() {
    boolean isKnown = false;
    // A null type and UNKNOWN both count as unknown.
    if ((this._type != null) && (!this._type.equals(Type.UNKNOWN))) {
      isKnown = true;
    }
    return isKnown;
  }

  public String getMessageKey() {
    String messageKey = "";
    // The same condition as isKnownException(), so an unknown exception yields an empty key, never
    // null.
    if ((this._type != null) && (!this._type.equals(Type.UNKNOWN))) {
      messageKey = this._type.getMessageKey();
    }

    return messageKey;
  }

  /**
   * Get the exception type.
   *
   * @return The type.
   */
  public SaveArtifactException.Type getType() {
    return this._type;
  }
}
