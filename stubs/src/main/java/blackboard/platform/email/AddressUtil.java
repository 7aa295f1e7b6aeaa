/*
 * Stand-in of the course-management server's e-mail address helper.
 */
package blackboard.platform.email;

import java.util.regex.Pattern;

public class AddressUtil
{
  private static final Pattern ADDRESS = Pattern.compile("[^@\\s<>()\\[\\],;:\"]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");

  /** Whether the text is one plain address local@domain. */
  public static boolean isValidAddress(String address)
  {
    return address != null && ADDRESS.matcher(address.trim()).matches();
  }
}
