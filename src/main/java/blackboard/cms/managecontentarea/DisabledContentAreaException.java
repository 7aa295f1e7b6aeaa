/*
 * Unchecked exception for disabled content areas, built from either a wrapped cause or a message.
 */
package blackboard.cms.managecontentarea;

public class DisabledContentAreaException extends RuntimeException {

	private static final long serialVersionUID = -8749460324326680671L;

	public DisabledContentAreaException(Exception e) {
		super(e);
	}

	public DisabledContentAreaException(String message) {
		super(message);
	}
}
