/*
 * Stand-in of the course-management server's extension registry.
 */
package blackboard.platform.extension.service;

import java.util.Collection;

public interface ExtensionRegistry
{
  /** The extensions of the point, in registration order (empty when none). */
  <T> Collection<T> getExtensions(String extensionPointId);

  /** As getExtensions(String); the flag is accepted for the callers (all registered extensions are enabled). */
  <T> Collection<T> getExtensions(String extensionPointId, boolean enabledOnly);

  /** The first extension of the point, or null. */
  <T> T getExtension(String extensionPointId);
}
