/*
 * Stand-in of the course-management server's patterns of artifact tags in HTML content:
 * - ARTIFACT_PATTERN: a link to a content-system file marked with an artifacttype attribute,
 *   <a href="...bbcswebdav/xid-<id>" artifacttype="..">name</a>; group 1 the whole tag, group 2 the
 *   href, group 3 the file id ("/xid-<id>", the form the content system resolves).
 * - ARTIFACT_90_ID_PATTERN: the older token @X@artifact_<id>[/<link token>]@X@; group 1 the token,
 *   group 2 the entry id ("<n>_<n>").
 * - METADATA_ARTIFACT_PATTERN: @X@metadata_<attr>:<attr>#<FORMAT>#<file id>@X@; group 1 the token,
 *   group 2 "<attrs>#<FORMAT>#<file id>".
 */
package blackboard.util;

import java.util.regex.Pattern;

public class ArtifactUtil
{
  public static final Pattern ARTIFACT_PATTERN = Pattern.compile(
      "(<a\\b(?=[^>]*\\bartifacttype\\s*=)[^>]*?\\bhref\\s*=\\s*\"([^\"]*?(/xid-\\d+_\\d+(?:-\\d+)?))\"[^>]*>.*?</a\\s*>)",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  public static final Pattern ARTIFACT_90_ID_PATTERN = Pattern.compile("(@X@artifact_(\\d+_\\d+)(?:/[^@\\s]*)?@X@)");

  public static final Pattern METADATA_ARTIFACT_PATTERN = Pattern.compile("(@X@metadata_([^#@]*#[^#@]*#[^@]*)@X@)");
}
