/*
 * Moves each staff-info entry's files to the public content-system folder contacts/<entry id>.
 * Files linked from the biography text (PPG links first, then the embedded folder) are moved and
 * the text is rewritten. The image attachment is moved and its reference replaced with the
 * returned id. An entry is persisted only if either step changed it, link statuses are passed to
 * the coordinator, and a failing entry is logged with its descriptor while the rest continue.
 */
package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.content.Content;
import blackboard.data.content.StaffInfo;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.List;

public class StaffInfoFileMover extends FileMover
{
  protected static final String CONTACTS_FOLDER = "contacts";
  private StaffInfoDbPersister _staffInfoPersister;
  private CourseContentFileManager _contentFileMgr;

  protected void moveFiles() throws Exception
  {
    _staffInfoPersister = StaffInfoDbPersister.Default.getInstance();
    _contentFileMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
    StaffInfoDbLoader staffInfoLoader = StaffInfoDbLoader.Default.getInstance();
    List<StaffInfo> entries = staffInfoLoader.loadByCourseId(_course.getId());
    for (StaffInfo entry : entries)
    {
      try
      {
        handleEntry(entry);
      }
      catch (Exception e)
      {
        logError(e, "error.move.staffinfo.file.msg", getLogDescriptor(entry));
      }
    }
  }

  private void handleEntry(StaffInfo entry) throws Exception
  {
    boolean changed = handleEntryVTBE(entry);
    // The attachment call comes first in the expression so it runs even when the biography already
    // changed.
    changed = handleEntryAttachment(entry) || changed;
    if (changed)
    {
      _staffInfoPersister.persist(entry, null);
    }
  }

  private boolean handleEntryVTBE(StaffInfo entry) throws FileSystemException
  {
    boolean changed = false;
    String oldVtbeText = getVtbeText(entry.getBiography());
    // An empty biography leaves the entry untouched and creates no result set.
    if (StringUtil.isEmpty(oldVtbeText))
      return changed;
    // Collects the link outcomes of both biography passes for reporting.
    CSResultSet resultSet = new CSResultSet(_course.getId(), entry.getId(), getLogDescriptor(entry),
                                            "cx.import.copy.link.component.name.staff.info");
    try
    {
      String csEmbeddedDir = getPublicFolder(entry);
      // The text rewritten by the PPG pass is fed into the embedded-file pass, so links from both
      // end up in one result.
      String vtbeText = movePpgFiles(oldVtbeText, resultSet, csEmbeddedDir, null, "error.move.staffinfo.file.msg");
      File sourceEmbeddedDir = getEmbedDir(entry);
      vtbeText = moveEmbeddedFilesToPublic(vtbeText, sourceEmbeddedDir, csEmbeddedDir, null, resultSet);
      // The biography is replaced only with non-empty, different text, keeping its original text
      // type.
      if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
      {
        entry.setBiography(new FormattedText(vtbeText, entry.getBiography().getType())); 
        changed = true;
      }
      deleteEmptyDirectories(sourceEmbeddedDir);
    }
    finally
    {
      // In finally so that statuses gathered before an exception are still reported.
      addCsLinkStatus(resultSet);
    }
    return changed;
  }

  private boolean handleEntryAttachment(StaffInfo entry) throws Exception
  {
    boolean changed = false;
    BbFile imageFile = entry.getImageFile();
    if (null == imageFile)
      return changed;
    String path = imageFile.getPath();
    if (StringUtil.isEmpty(path))
      return changed;
    File attachDir = getAttachDir(entry);
    File attachment = new File(attachDir, path);
    // A missing attachment file leaves the image reference unchanged.
    if (!attachment.exists())
      return changed;
    String csEmbeddedDir = getPublicFolder(entry);
    String bridelinId = moveFileToPublicFolder(attachment, csEmbeddedDir);
    // Null means the quota was exceeded, so the old image reference is kept and no status is
    // recorded.
    if (StringUtil.notEmpty(bridelinId))
    {
      entry.setImageFile(new BbFile(bridelinId));
      CSResultSet resultSet = new CSResultSet(_course.getId(), entry.getId(), getLogDescriptor(entry),
                                              "cx.import.copy.link.component.name.staff.info");
      resultSet.addCSResource(bridelinId, "", CSResource.CSStatus.Succeeded);
      addCsLinkStatus(resultSet);
      changed = true;
    }
    // Pruned even when the move failed; a folder still holding the file is not removed by the
    // pruning.
    deleteEmptyDirectories(attachDir);
    return changed;
  }

  private String getLogDescriptor(StaffInfo entry)
  {
    // Folder entries are logged by title; person entries by their long formatted name.
    if (entry.getIsFolder())
      return entry.getTitle();
    return LocaleManagerFactory.getInstance().getLocale().formatName(entry.getGivenName(), "", entry.getFamilyName(),
                                                                     entry.getSirTitle(), "", "", BbLocale.Name.LONG);
  }

  private File getAttachDir(StaffInfo entry) throws FileSystemException
  {
    return _contentFileMgr.getStaffInfoDirectory(_course.getId(), entry.getId());
  }

  private File getEmbedDir(StaffInfo entry) throws FileSystemException
  {
    return new File(getAttachDir(entry), "embedded");
  }

  private String getPublicFolder(StaffInfo entry)
  {
    // E.g. "contacts/" followed by the entry id's external string.
    return CONTACTS_FOLDER + '/' + entry.getId().toExternalString();
  }
}
