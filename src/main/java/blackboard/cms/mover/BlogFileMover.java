package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This mover finds both blogs and journals in the course, then goes through all the entries/posts for the blog.
 * For each embedded file, it moves it to a new subdirectory under the appropriate Content System's blog or journal
 * folder.  The name of the new subdirectory matches that of its source blog/entry.  Once all files have been
 * moved, the blog's folder is deleted providing the folder is empty.
 */
public class BlogFileMover extends FileMover
{
  private static final String BLOG_OUTPUT_FOLDER = "blog";
  private static final String JOURNAL_OUTPUT_FOLDER = "journal";
  
  /** DAOs */
  private BlogDAO _blogDAO;
  private BlogEntryDAO _blogEntryDAO;
  private BlogEntryFileDAO _blogEntryFileDAO;
  /** Blog file manager */
  private BlogFileManager _blogFileMgr;

  @Override
  protected void moveFiles() throws Exception
  {
    // These fields must be set before any handle method runs, since all of them use the fields.
    _blogDAO = BlogDAO.get();
    _blogEntryDAO = BlogEntryDAO.get();
    _blogEntryFileDAO = BlogEntryFileDAO.get();
    _blogFileMgr = (BlogFileManager)FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
    List<Blog> blogList = new ArrayList<Blog>();
    // Load both blogs and journals
    blogList.addAll(_blogDAO.loadByCourseId(_course.getId(), false, false, false));
    blogList.addAll(_blogDAO.loadByCourseId(_course.getId(), false, true, false));
    // An exception while loading a blog's entries is not caught here and ends the whole move.
    for (Blog blog : blogList)
    {
      handleBlogDescription(blog);
      handleBlogEntries(blog);
    }
    // Journals also use the "blog" folder on disk (see getBlogEmbeddedDir), so this one pass
    // prunes both.
    deleteEmptyDirectories(new File(getCourseDir(), BLOG_OUTPUT_FOLDER));
  }
  
  /**
   * Move public embedded links from the blog description to Content Systems's 'embedded' subfolder.
   *
   * @param blog
   */
  private void handleBlogDescription(Blog blog)
  {
    // A group blog keeps its description and its embedded folder untouched.
    if (blog.isGroupBlog())
    {
      // This is a group blog, do nothing
      return;
    }
    // Set public source and target dirs
    File sourceEmbeddedDir = getBlogEmbeddedDir(blog.getId());
    String vtbeText = getVtbeText(blog.getDescription());
    if (StringUtil.isEmpty(vtbeText))
    {
      // No vtbe, delete the sourceEmbeddedDir if it exists
      deleteDirectoryContents(sourceEmbeddedDir);
      deleteEmptyDirectories(sourceEmbeddedDir);
      return;
    }
    String oldVtbeText = vtbeText;
    CSResultSet resultSet = new CSResultSet(_course.getId(), blog.getId(), blog.getTitle(), 
      "cx.import.copy.link.component.name.blog");
    try
    {
      // Move embedded files to the Content System's 'embedded' subfolder
      String csEmbeddedDir = LocationUtil.getRelativeLink(_course.getCourseId(), sourceEmbeddedDir);
      // This only rewrites the path string; no directory is touched yet.
      String targetCsDir = getTargetCsDir(blog, csEmbeddedDir);
      // The second pass works on the text returned by the first, so both sets of link changes end
      // up in vtbeText.
      vtbeText = movePpgFiles(vtbeText, resultSet, csEmbeddedDir, null, "error.move.embedded.blog.file.msg");
      vtbeText = moveEmbeddedFilesToPublic(vtbeText, sourceEmbeddedDir, targetCsDir, null, resultSet);
      if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
      {
        // vtbeText has changed, update it
        blog.setDescription(new FormattedText(vtbeText, blog.getDescription().getType()));
        _blogDAO.persist(blog);
      }
      // After a disk quota error the source files are kept, so anything not copied is not lost.
      if (false == resultSet.wasDiskQuotaErrorThrown())
      {
        // On success, delete everything in the source folder we just copied
        deleteDirectoryContents(sourceEmbeddedDir);
      }
      deleteEmptyDirectories(sourceEmbeddedDir);
    }
    catch (Exception e)
    {
      // A failure here does not stop handleBlogEntries for the same blog.
      logError(e, "error.move.embedded.blog.file.msg", blog.getTitle());
    }
    finally
    {
      addCsLinkStatus(resultSet);
    }
  }
  
  /**
   * Go through all the entries in the blog and move embedded links/attachments that point to private files and move
   * them to the blog entry's directory.  The only thing left in these blog entry folders should be private files,
   * so delete the folder when done.
   *
   * @param blog
   */
  private void handleBlogEntries(Blog blog)
  {
    List<BlogEntry> entries = _blogEntryDAO.loadAllByBlogId(blog.getId());
    for (BlogEntry entry : entries)
    {
      try
      {
        // The description and attachments are moved before the directory is cleared, because both
        // read files from it. If either throws, the entry's directory is left as it was.
        handleBlogEntryDescription(entry);
        handleBlogEntryAttachments(entry);
        // The only thing left in this blog's folder should be private files
        File blogEntryDir = getBlogEntryDir(entry);
        deleteDirectoryContents(blogEntryDir);
        deleteEmptyDirectories(blogEntryDir);
      }
      catch (Exception e)
      {
        logError(e, "error.move.blog.entry.embedded.msg", entry.getTitle(), blog.getTitle());
      }
    }
  }
  
  /**
   * Move private embedded links to the blog entry's private directory.
   *
   * @param entry
   * @throws Exception
   */
  private void handleBlogEntryDescription(BlogEntry entry) throws Exception
  {
    FormattedText description = entry.getDescription();
    String vtbeText = getVtbeText(description);
    if (StringUtil.isEmpty(vtbeText))
    {
      // No embedded links, nothing to do
      return;
    }
    String oldVtbeText = vtbeText;
    CSResultSet resultSet = new CSResultSet(_course.getId(), entry.getId(), entry.getTitle(), 
      "cx.import.copy.link.component.name.blog.entry");
    try
    {
      // All embedded public links are private - move them to the blog entry's directory
      File sourceEmbeddedDir = getBlogEntryDir(entry);
      String csEmbeddedDir = LocationUtil.getRelativeLink(_course.getCourseId(), sourceEmbeddedDir);
      vtbeText = moveEmbeddedFilesToPrivate(vtbeText, sourceEmbeddedDir, csEmbeddedDir, resultSet);
      // Runs before persisting, so the directory is pruned even if the text is unchanged.
      deleteEmptyDirectories(sourceEmbeddedDir);
      if (StringUtil.notEmpty(vtbeText) && !vtbeText.equals(oldVtbeText))
      {
        // Update the vtbe field after moving the embedded files
        entry.setDescription(new FormattedText(vtbeText, description.getType()));
        _blogEntryDAO.persist(entry);
      }
    }
    finally
    {
      addCsLinkStatus(resultSet);
    }
  }

  /**
   * Move blog entry attachments to private.
   *
   * @param entry
   * @throws Exception
   */
  private void handleBlogEntryAttachments(BlogEntry entry) throws Exception
  {
    File entryDir = getBlogEntryDir(entry);
    List<BlogEntryFile> attachments = _blogEntryFileDAO.loadByBlogEntryId(entry.getId());
    for (BlogEntryFile attachment : attachments)
    {
      // Each attachment is expected directly in the entry's directory, under its stored name.
      File localFile = new File(entryDir, attachment.getName());
      moveFileToPrivateFolder(localFile, entry.getId());
    }
  }

  /**
   * Get the 'embedded' subfolder under the blog's folder for the given blog id.
   *
   * @param blogId
   * @return the 'embedded' subfolder for the given blog.
   */
  private File getBlogEmbeddedDir(Id blogId)
  {
    // For example, <courseDir>/blog/<blog external id>/embedded. The "blog" folder is used for
    // journals too.
    return new File(getCourseDir(), 
        BLOG_OUTPUT_FOLDER + File.separator + blogId.toExternalString() + File.separator + "embedded");
  }

  /**
   * Return the filesystem manager directory for the given blog entry.
   *
   * @param entry
   * @return the filesystem manager directory for the given blog entry.
   * @throws FileSystemException
   */
  private File getBlogEntryDir(BlogEntry entry) throws FileSystemException
  {
    return _blogFileMgr.getBlogEntryDirectory(_course.getId(), entry);
  }

  /**
   * Return the Content System 'embedded' directory for the given blog being copied.
   *
   * @param blog
   * @param csEmbeddedDir
   * @return the Content System 'embedded' directory for the given blog being copied.
   */
  private String getTargetCsDir(Blog blog, String csEmbeddedDir)
  {
    String targetFolder = blog.getIsJournal() ? JOURNAL_OUTPUT_FOLDER : BLOG_OUTPUT_FOLDER;
    // Replaces only a leading "/blog". For a journal, "/blog/<id>/embedded" becomes
    // "/journal/<id>/embedded". Any path not starting with "/blog" comes back unchanged.
    return csEmbeddedDir.replaceFirst("^/" + BLOG_OUTPUT_FOLDER, "/" + targetFolder);
  }
}
