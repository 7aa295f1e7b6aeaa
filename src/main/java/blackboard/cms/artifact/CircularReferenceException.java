package blackboard.cms.artifact;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * Carries a Type and a child name, from which getMessage builds a user-facing text.
 */
public class CircularReferenceException extends Exception {

  /**
   * Each case maps to a key looked up in the cs_errors bundle.
   */
  public enum Type {
    SAVE("ARTIFACT_SAVE_CIRCULAR_REFERENCE"),
    VIEW("ARTIFACT_VIEW_CIRCULAR_REFERENCE"),
    EMBED("ARTIFACT_EMBED_CIRCULAR_REFERENCE");

    private String _messageKey = null;

    Type(String messageKey) {
      this._messageKey = messageKey;
    }

    public String getMessageKey() {
      return this._messageKey;
    }
  }

  /**
   * Name of the embedded child, used in the user friendly message.
   */
  private String _strEmbeddedChildName = null;

  /**
   * Determines the message key of the user friendly message.
   */
  private Type _type = null;

  /**
   * Default Constructor
   */
  public CircularReferenceException() {
    // Leaves the type null, so getMessageKey() returns an empty string.
    super();
  }

  /**
   * @param type                 The CircularReferenceException.Type
   * @param strEmbeddedChildName The name of the embedded child
   */
  public CircularReferenceException(Type type, String strEmbeddedChildName) {
    // No message is passed to super. Display text comes only from getMessage().
    this._type = type;
    this._strEmbeddedChildName = strEmbeddedChildName;
  }

  @SuppressWarnings("javadoc")
  public CircularReferenceException(Type type, String strEmbeddedChildName, String message, Throwable cause) {
    super(message, cause);
    this._type = type;
    this._strEmbeddedChildName = strEmbeddedChildName;

  }

  /**
   * Returns message key
   *
   * @return String
   */
  public String getMessageKey() {
    String messageKey = "";
    if (this._type != null) {
      messageKey = this._type.getMessageKey();
    }
    return messageKey;
  }

  /**
   * Returns the name of the embedded child
   *
   * @return the _strEmbeddedChildName
   */
  public String getEmbeddedChildName() {
    return this._strEmbeddedChildName;
  }


  @Override
  public String getMessage() {
    // Ignores any message given to the four-argument constructor. It looks up the type's key in
    // cs_errors with the child name as the single argument.
    return BundleManagerFactory.getInstance().getBundle("cs_errors").getString(getMessageKey(), new String[]{getEmbeddedChildName()});
  }

}
