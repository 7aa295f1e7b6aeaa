/*
 * Stand-in of the course-management server's known content handlers. A content item names its handler
 * by the handle ("resource/<name>"); unknown handles are Unknown.
 */
package blackboard.platform.plugin;

public enum ContentHandlerInfo
{
  ContentFile("resource/content-file"),
  Syllabus("resource/syllabus"),
  IMS("resource/ims-package"),
  NLN("resource/nln-object"),
  RusticiScorm("resource/rustici-scorm"),
  SafeAssign("resource/safeassign"),
  ScholarBookmark("resource/scholar-bookmark"),
  ScholarStream("resource/scholar-stream"),
  Scorm("resource/scorm"),
  SelfAndPeerAssessment("resource/self-peer-assessment"),
  Unknown("");

  private final String _handle;

  private ContentHandlerInfo(String handle)
  {
    _handle = handle;
  }

  public String getHandle()
  {
    return _handle;
  }

  public static ContentHandlerInfo fromExternalHandle(String handle)
  {
    for (ContentHandlerInfo info : values())
    {
      if (info != Unknown && info._handle.equals(handle))
      {
        return info;
      }
    }
    return Unknown;
  }
}
