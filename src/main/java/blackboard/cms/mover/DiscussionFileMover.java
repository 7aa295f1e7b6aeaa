/*
 * Walks every conference of the course, each forum in it and each message in each forum. Files
 * from the discussion board file area are moved into the content system, and the stored text is
 * rewritten to point to them. Forum descriptions and message bodies go through movePpgFiles and
 * then an embedded-file move; attachments go through moveFileToPrivateFolder. After each item its
 * local directory is emptied, unless a disk quota error was recorded or an attachment could not be
 * moved, and empty directories are pruned. moveFiles must run first, because it sets the loader,
 * persister and manager fields that every handler uses.
 */
package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.File;
import java.util.List;

/**
 * Moves PPG discussion files to the CS.
 *
 */
public class DiscussionFileMover extends FileMover
{
  private ForumDbPersister _forumPersister;
  private MessageDbLoader _messageLoader;
  private MessageDbPersister _messagePersister;
  private DiscussionBoardFileManager _dbFileMgr;
  private DocumentManagerEx _documentMgr;
  /**
   * Reset before each message's attachments are handled and set when the attachment could not be
   * moved, so handleMessage keeps that message's directory contents.
   */
  private boolean _attachmentKept;

  /**
   * Move the discussion file contents to the CS
   * @throws Exception
   */
  @Override
  protected void moveFiles() throws Exception
  {
    // These fields are assigned here before any handler runs, and the handlers rely on them being
    // set.
    _forumPersister = ForumDbPersister.Default.getInstance();
    _messageLoader = MessageDbLoader.Default.getInstance();
    _messagePersister = MessageDbPersister.Default.getInstance();
    _dbFileMgr = (DiscussionBoardFileManager)FileSystemServiceFactory.getInstance().getFileManager(Message.DATA_TYPE);
    _documentMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();

    ConferenceDbLoader conferenceLoader = ConferenceDbLoader.Default.getInstance();
    ForumDbLoader forumLoader = ForumDbLoader.Default.getInstance();

    List<Conference> conferences = conferenceLoader.loadAllByCourseId(_course.getId());
    for (Conference conference : conferences)
    {
      List<Forum> forumList = forumLoader.loadByConferenceId(conference.getId());
      for (Forum forum : forumList)
      {
        handleForum(forum);
      }
    }

    // Runs once after all forums are done, pruning any directories under the course's db folder
    // that were left empty.
    deleteEmptyDirectories(new File(getCourseDir(), "db"));
  }

  /**
   * Move the files associated with the discussion forum
   * @param forum
   */
  private void handleForum(Forum forum)
  {
    // One result set per forum collects the link statuses from its description; messages get their
    // own result sets.
    CSResultSet resultSet = new CSResultSet(_course.getId(), forum.getId(), forum.getTitle(), "cx.import.copy.link.component.name.discussion.forum");

    try
    {
      handleForumDescription(forum, resultSet);
      handleForumMessages(forum);
    }
    catch (Exception e)
    {
      // A failure in one forum is logged and the loop moves on to the next forum; its status is
      // still recorded below.
      logError(e, "error.move.embedded.db.file.msg", forum.getTitle());
    }
    addCsLinkStatus(resultSet);
  }

  /**
   * Move embedded files
   *
   * @param forum
   * @param resultSet 
   */
  private void handleForumDescription(Forum forum, CSResultSet resultSet)
  {
    try
    {
      String vtbeText = getVtbeText(forum.getDescription());
      File dbDir = getForumDir(forum);

      // With no description text, no link can point at the forum's local files, so the directory
      // is cleared and pruned.
      if (StringUtil.isEmpty(vtbeText))
      {
        deleteDirectoryContents(dbDir);
        deleteEmptyDirectories(dbDir);
        return;
      }

      String oldVtbeText = vtbeText;
      // The course-relative link of the forum directory is what both move calls use to find and
      // rewrite links in the text.
      String csEmbeddedDir = LocationUtil.getRelativeLink(_course.getCourseId(), dbDir);

      vtbeText = movePpgFiles(vtbeText, resultSet, csEmbeddedDir, null, "error.move.embedded.db.file.msg");
      vtbeText = moveEmbeddedFilesToPublic(vtbeText, dbDir, csEmbeddedDir, null, resultSet);

      // The forum is persisted only when the rewrite produced non-empty text that differs from the
      // original, so unchanged forums cause no write.
      if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
      {
        FormattedText description = new FormattedText(vtbeText, forum.getDescription().getType());
        forum.setDescription(convertPlainToHtml(description));

        _forumPersister.persist(forum);
      }

      // On a disk quota error the local files stay, so files that may not have reached the content
      // system are not deleted.
      if (false == resultSet.wasDiskQuotaErrorThrown())
      {
        deleteDirectoryContents(dbDir);
      }
      deleteEmptyDirectories(dbDir);
    }
    catch (Exception e)
    {
      logError(e, "error.move.embedded.db.file.msg", forum.getTitle());
    }
  }

  /**
   * Converts plain text to html.
   * @param description
   * @return description if it is not plain text; otherwise an html version of the description
   */
  private FormattedText convertPlainToHtml(FormattedText description)
  {
    if (description.getType() != FormattedText.Type.PLAIN_TEXT)
    {
      return description;
    }

    // The plain text is unescaped and relabelled as HTML; any other type is returned unchanged
    // above.
    String text = TextFormat.unescape(description.getText());
    return new FormattedText(text, FormattedText.Type.HTML);
  }

  private void handleForumMessages(Forum forum)
    throws Exception
  {
    List<Message> messages = _messageLoader.loadAllByForumId(forum.getId());
    for(Message message : messages)
    {
      // One result set per top-level message; its responses reuse it through the recursion in
      // handleMessage.
      CSResultSet resultSet = new CSResultSet(_course.getId(), message.getId(), message.getSubject(), "cx.import.copy.link.component.name.discussion.forum");
      handleMessage(message, resultSet);
      addCsLinkStatus(resultSet);
    }
  }

  /**
   * Move the attachments
   *
   * @param message
   * @param resultSet
   */
  private void handleMessage(Message message, CSResultSet resultSet)
  {
    try
    {
      handleMessageBody(message, resultSet);
      // Cleared here so that a failed attachment on an earlier message does not keep this
      // message's directory.
      _attachmentKept = false;
      handleMessageAttachments(message);

      File messageDir = getMsgAttachDir(message);

      // Contents are removed only when there was no quota error and the attachment was either
      // moved or absent.
      if (false == resultSet.wasDiskQuotaErrorThrown() && !_attachmentKept)
      {
        deleteDirectoryContents(messageDir);
      }
      deleteEmptyDirectories(messageDir);
    }
    catch (Exception e)
    {
      // Errors are logged with the message's external id, and the responses below are still
      // processed.
      logError(e, "error.move.db.message.file.msg", message.getId().toExternalString());
    }

    // process response recursively
    if(null != message.getResponses())
    {
      // Recursion depth follows the reply nesting, and every response shares the caller's result
      // set.
      for(Message response : message.getResponses())
      {
        handleMessage(response, resultSet);
      }
    }
  }

  private void handleMessageBody(Message message, CSResultSet resultSet)
    throws Exception
  {
    String vtbeText = getVtbeText(message.getBody());
    File dbDir = getMsgEmbedDir(message);

    // An empty body references no embedded files, so the embedded directory is just cleared.
    if (StringUtil.isEmpty(vtbeText))
    {
      deleteDirectoryContents(dbDir);
      return;
    }

    String oldVtbeText = vtbeText;
    String csEmbeddedDir = LocationUtil.getRelativeLink(_course.getCourseId(), dbDir);

    vtbeText = movePpgFiles(vtbeText, resultSet, csEmbeddedDir, null, "error.move.embedded.db.file.msg");
    // Embedded message files go to the private folder, while forum description files go to the
    // public one.
    vtbeText = moveEmbeddedFilesToPrivate(vtbeText, dbDir, csEmbeddedDir, resultSet);

    if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
    {
      message.setBody(new FormattedText(vtbeText, message.getBody().getType()));
      _messagePersister.persist(message);
    }

    if (false == resultSet.wasDiskQuotaErrorThrown())
    {
      deleteDirectoryContents(dbDir);
    }
    deleteEmptyDirectories(dbDir);
  }

  private void handleMessageAttachments(Message message)
    throws Exception
  {
    MessageAttachment attachment = message.getAttachment();

    if(null == attachment)
      return;

    BbFile attachFile = attachment.getFile();
    // UNSET_FILE is compared by identity, so only that shared instance counts as unset.
    if(null == attachFile || BbFile.UNSET_FILE == attachFile)
      return;

    String fileUrl = attachFile.getPath();
    if(StringUtil.isEmpty(fileUrl))
    {
      LogServiceFactory.getInstance().logWarning("Empty attachment file found for message " + message.getId());
      return;
    }

    // A path served through WebDAV is already in the content system, so there is nothing to move.
    if(_documentMgr.accessedViaWebDAV(fileUrl))
    {
      // XID attachment. no need to move
      return;
    }

    File attachDir = getMsgAttachDir(message);
    File localAttachFile = new File(attachDir, fileUrl);

    // Canonical paths resolve "..", so a fileUrl like "../other/f.txt" resolves outside the
    // directory and is rejected. The trailing separator stops a sibling such as ".../xid-12_10"
    // from matching ".../xid-12_1".
    String attachDirPath = attachDir.getCanonicalPath();
    if (!attachDirPath.endsWith(File.separator))
    {
      attachDirPath = attachDirPath + File.separator;
    }
    if (!localAttachFile.getCanonicalPath().startsWith(attachDirPath))
    {
      LogServiceFactory.getInstance().logWarning("Attachment file outside of the attachment directory found for message " + message.getId());
      return;
    }

    // On failure the local file is left in place, and the flag keeps handleMessage from deleting
    // it.
    if(!moveFileToPrivateFolder(localAttachFile, message.getId()))
    {
      // failed to move file. Don't delete
      _attachmentKept = true;
      return;
    }

    deleteEmptyDirectories(attachDir);
  }

  /**
   * @param entry
   * @return location for a discussion forum (defaultSI/db/xid-123456_1)
   */
  private File getForumDir(Forum entry) throws FileSystemException
  {
    return getDiscussionDir(entry.getId());
  }

  /**
   * @param msg
   * @return location for a discussion msg (defaultSI/db/xid-123456_1)
   */
  private File getMsgAttachDir(Message msg) throws FileSystemException
  {
    return getDiscussionDir(msg.getId());
  }

  /**
   * @param msg
   * @return location for a discussion msg embed  (defaultSI/db/xid-123456_1/embedded)
   */
  private File getMsgEmbedDir(Message msg) throws FileSystemException
  {
    // The embedded directory sits inside the message's attachment directory, which handleMessage
    // clears after the body and attachment are done.
    return new File(getMsgAttachDir(msg), "embedded");
  }

  /**
   * @param forumOrMsgId id of the forum or message
   * @return location for a discussion forum or message (defaultSI/db/xid-123456_1)
   */
  private File getDiscussionDir(Id forumOrMsgId) throws FileSystemException
  {
    // Forums and messages share one root directory lookup, keyed by course id and the item's own
    // id.
    return _dbFileMgr.getRootDirectory(_course.getId(), forumOrMsgId);
  }
}
