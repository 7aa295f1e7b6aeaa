package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * This mover finds Announcement's that have files embedded in the message and replaces embedded public links with
 * links that are converted to private whenever possible.
 */
public class AnnouncementFileMover extends FileMover
{
  /** Announcement db persister */
  private AnnouncementDbPersister _announcePersister;

  @Override
  protected void moveFiles() throws Exception
  {
    // Kept in a field because handleAnnouncement uses it. It must be set before any announcement
    // is handled.
    _announcePersister = AnnouncementDbPersister.Default.getInstance();
    AnnouncementDbLoader announceLoader = AnnouncementDbLoader.Default.getInstance();
    List<Announcement> announcements = announceLoader.loadByCourseId(_course.getId());
    for (Announcement announce : announcements)
    {
      // One failing announcement is logged and the rest of the course's announcements still get
      // processed.
      try
      {
        handleAnnouncement(announce);
      }
      catch (Exception e)
      {
        logError(e, "error.move.announcement.file.msg", announce.getTitle());
      }
    }
  }
  
  /**
   * Moves embedded links to private directory if possible.
   *
   * @param announce
   * @throws PersistenceException
   * @throws ValidationException
   */
  private void handleAnnouncement(Announcement announce) throws PersistenceException, ValidationException
  {
    String oldVtbeText = getVtbeText(announce.getBody());
    if (StringUtil.isEmpty(oldVtbeText))
    {
      // Returns before a result set is created, so no link status is recorded for announcements
      // without text.
      return;
    }
    CSResultSet resultSet = new CSResultSet(_course.getId(), announce.getId(), announce.getTitle(), 
      "cx.import.copy.link.component.name.announcement");
    try
    {
      String vtbeText = movePpgFiles(oldVtbeText, resultSet, "", null, 
          "error.move.announcement.file.msg");
      // Persists only on a real change; an empty result never overwrites the body.
      if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
      {
        // Keeps the body's original text type; only the text itself is replaced.
        announce.setBody(new FormattedText(vtbeText, announce.getBody().getType()));
        _announcePersister.persistSimple(announce, null);
      }
    }
    finally
    {
      // Link status is recorded even when the move or persist throws; the exception still reaches
      // moveFiles.
      addCsLinkStatus(resultSet);
    }
  }

}
