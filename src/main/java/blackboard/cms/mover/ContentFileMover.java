package blackboard.cms.mover;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.navigation.CourseToc;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.impl.ChildFileDbLoaderImpl;
import blackboard.persist.content.impl.ChildFileDbPersisterImpl;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.registry.FileRegistryEntryDbPersister;
import blackboard.platform.content.ContentFileHelper;
import blackboard.platform.filesystem.DiskQuotaException;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.syllabus.CourseSyllabusManager;
import blackboard.platform.syllabus.CourseSyllabusXmlBuilder;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Moves a course's locally stored content files into the content system (CS), under folders named
 * after the TOC labels and content titles. A failure on one TOC entry or item is logged and
 * skipped, so the rest still move.
 */
public class ContentFileMover extends FileMover
{
  /** files to exclude from copying */
  private static final Set<String> FILES_TO_EXCLUDE = new HashSet<String>();

  /**
   * Files with these decoded names stay on local disk. Matching is exact and case-sensitive.
   * Finding one keeps the item's content directory from being cleared.
   */
  static
  {
    FILES_TO_EXCLUDE.add("syllabus.xml");
    FILES_TO_EXCLUDE.add("assessment.ast");
  }

  private ContentDbLoader _contentLoader;
  private ContentDbPersister _contentPersister;
  private ContentFileDbLoader _cfLoader;
  private ContentFileDbPersister _cfPersister;
  private FileRegistryEntryDbPersister _frePersister;

  @Override
  protected void moveFiles() throws Exception
  {
    // The loaders and persisters are only set here, so this must run before the first item is
    // handled.
    init();

    CourseTocDbLoader courseTocLoader = CourseTocDbLoader.Default.getInstance();
    List<CourseToc> tocs = courseTocLoader.loadByCourseId(_course.getId());
    for (CourseToc courseToc : tocs)
    {
      try
      {
        // A CONTENT entry is a folder: only its children are moved, under the TOC label. A
        // CONTENT_ITEM entry moves the single item itself.
        if (courseToc.getTargetType() == CourseToc.Target.CONTENT)
        {
          List<Content> childContentList = _contentLoader.loadChildren(courseToc.getContentId());

          if (childContentList != null && !childContentList.isEmpty())
          {
            String parentFolder = getTocLabel(courseToc);
            moveFile(childContentList, parentFolder);
          }
        }
        else if (courseToc.getTargetType() == CourseToc.Target.CONTENT_ITEM)
        {
          String parentFolder = getTocLabel(courseToc);
          Content content = _contentLoader.loadById(courseToc.getContentId());
          moveFile(Arrays.asList(content), parentFolder);
        }
      }
      catch (Exception e)
      {
        logError(e, "error.move.coursetoc.msg", courseToc.getLabel());
      }
    }

  }

  /**
   * Protected so a subclass can supply other loaders and persisters.
   */
  protected void init() throws PersistenceException
  {
    _contentLoader = ContentDbLoader.Default.getInstance();
    _contentPersister = ContentDbPersister.Default.getInstance();
    _cfLoader = ContentFileDbLoader.Default.getInstance();
    _cfPersister = ContentFileDbPersister.Default.getInstance();
    _frePersister = (FileRegistryEntryDbPersister) FileRegistryEntryDbPersister.Default.getInstance();

  }

  /**
   * Each item has its own try, so one bad item does not stop its siblings. Folders recurse back
   * here through handleContentItem.
   */
  private void moveFile(List<Content> childContentList, String csSubDir)
  {
    for (Content content : childContentList)
    {
      try
      {
        handleContentItem(csSubDir, content);
      }
      catch (Exception e)
      {
        logError(e, "error.move.content.msg", content.getTitle());
      }
    }
  }

  /**
   * Order matters: attached files first, then body links, then syllabus links, then directory
   * cleanup, and children last.
   */
  private void handleContentItem(String csSubDir, Content content) throws Exception
  {
    boolean hasFilesExcludedFromMove = false;

    // determine if we should handle this content
    if (!itemShouldBeMoved(content))
      return;

    CSResultSet resultSet = new CSResultSet(_course.getId(), content.getId(), content.getTitle(),
        "cx.import.copy.link.component.name.content.item");

    // For TOC label "Week 1" and title "Notes" this gives "Week 1/Notes". The title is cleaned the
    // same way as the TOC label.
    String currentSubDir = csSubDir + "/" + BridelinUtil.removeIllegalFilenameChars(content.getTitle());
    File contentDir = getContentDir(content.getId());

    // move attached files
    if (!FileUtil.isDirectoryEmpty(contentDir))
    {
      List<ContentFile> contentFileList = _cfLoader.loadByContentId(content.getId(), null, true, false);

      // Re-parent and link all non-parent children that qualify as child files.
      relinkChildContentFiles(content, contentFileList, contentDir);

      // Relinking must come first. It adds children to ContentFile objects in this same list, and
      // handleContentFile moves them through getChildFiles().
      for (ContentFile contentFile : contentFileList)
      {
        // handleContentFile also returns true on failure. So any excluded or failed file keeps the
        // local content directory. Once set, the flag stays set.
        boolean fileIsExcludedFromMove = handleContentFile(content, resultSet, currentSubDir, contentDir, contentFile, true);

        if (fileIsExcludedFromMove && !hasFilesExcludedFromMove)
        {
          hasFilesExcludedFromMove = true;
        }
      }
    }

    File contentEmbeddedDir = getContentEmbeddedDir(contentDir);

    try
    {
      // move embedded files ("links to non-blackboard files")
      String originalVtbeText = getVtbeText(content.getBody());
      // The original is kept so the body is persisted only when a link was actually rewritten.
      String vtbeText = originalVtbeText;

      // handle links through PPG first
      vtbeText = movePpgFiles(vtbeText, resultSet, currentSubDir, content, "error.move.ppg.files.msg");

      // put embedded files under "embedded" sub-folder
      String csEmbeddedDir = currentSubDir + "/" + "embedded";
      vtbeText = moveEmbeddedFilesToPublic(vtbeText, contentEmbeddedDir, csEmbeddedDir, content, resultSet);

      if (!vtbeText.equals(originalVtbeText))
      {
        FormattedText ftUpdated = new FormattedText(vtbeText, content.getBody().getType());
        content.setBody(ftUpdated);

        _contentPersister.persist(content);
      }

      if (ContentHandlerInfo.fromExternalHandle(content.getContentHandler()).equals(ContentHandlerInfo.Syllabus))
      {
        // The content is a Syllabus: mark it as having excluded files so the
        // directory is not cleaned up.
        hasFilesExcludedFromMove = true;
        
        // Must also handle links to blackboard files embedded in the syllabus.xml
        this.moveEmbeddedLinksInSyllabus(content, resultSet, currentSubDir, contentEmbeddedDir, csEmbeddedDir);

      }

      // delete the folder if only left with auto-created folders
      if (!hasFilesExcludedFromMove && !resultSet.wasDiskQuotaErrorThrown())
        deleteDirectoryContents(contentDir);
    }
    catch (Exception ex)
    {
      // An error here is logged only. Empty-directory cleanup, link-status logging and child
      // processing still run.
      logError(ex, "error.move.embedded.files.msg", content.getTitle());
    }

    // Innermost first: a parent directory can only be empty after its emptied subdirectory is
    // removed.
    deleteEmptyDirectories(contentEmbeddedDir);
    deleteEmptyDirectories(contentDir);
    deleteEmptyDirectories(new File(getCourseDir(), "content"));

    // log the links status for the content
    addCsLinkStatus(resultSet);

    // process child content
    if (content.getIsFolder() && !content.getTitle().equalsIgnoreCase("ppg"))
    {
      // The children's CS path is nested under this item's, so the CS tree mirrors the folder
      // tree. Folders titled "ppg" in any case are not descended.
      List<Content> childList = _contentLoader.loadChildren(content.getId());

      moveFile(childList, currentSubDir);
    }
  }

  /**
   * Rewrites links in the description, required materials and learning objectives of the syllabus
   * file on disk. Null fields are skipped. The file is written back only if at least one field
   * changed.
   */
  private void moveEmbeddedLinksInSyllabus(Content content, CSResultSet resultSet, String currentSubDir, File contentEmbeddedDir, String csEmbeddedDir) throws FileNotFoundException, IOException, SAXException
  {

    boolean hasDescriptionChanged = false;
    boolean hasRequiredMaterialsChanged = false;
    boolean hasLearningObjectivesChanged = false;

    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();
    File syllabusFile = new CourseSyllabusManager().getSyllabusFile(_course, content.getId());
    CourseSyllabus courseSyllabus = builder.loadCourseSyllabus(syllabusFile);

    
    //##### handle description, required materials, and learning objectives
    
    if (courseSyllabus.getDescription() != null)
    {

      String originalDescription = this.getVtbeText(courseSyllabus.getDescription());
      String description = originalDescription;

      // handle links through PPG first
      description = movePpgFiles(description, resultSet, currentSubDir, content, "error.move.ppg.files.msg");

      // put embedded files under "embedded" sub-folder
      description = moveEmbeddedFilesToPublic(description, contentEmbeddedDir, csEmbeddedDir, content, resultSet);

      if (!description.equals(originalDescription))
      {
        courseSyllabus.setDescription(new FormattedText(description, courseSyllabus.getDescription().getType()));
        hasDescriptionChanged = true;
      }
    }

    if (courseSyllabus.getRequiredMaterials() != null)
    {

      String originalRequiredMaterials = this.getVtbeText(courseSyllabus.getRequiredMaterials());
      String requiredMaterials = originalRequiredMaterials;

      // handle links through PPG first
      requiredMaterials = movePpgFiles(requiredMaterials, resultSet, currentSubDir, content, "error.move.ppg.files.msg");

      // put embedded files under "embedded" sub-folder
      requiredMaterials = moveEmbeddedFilesToPublic(requiredMaterials, contentEmbeddedDir, csEmbeddedDir, content, resultSet);

      if (!requiredMaterials.equals(originalRequiredMaterials))
      {
        courseSyllabus.setRequiredMaterials(new FormattedText(requiredMaterials, courseSyllabus.getRequiredMaterials().getType()));
        hasRequiredMaterialsChanged = true;
      }
    }

    if (courseSyllabus.getLearningObjectives() != null)
    {

      String originalLearningObjectives = this.getVtbeText(courseSyllabus.getLearningObjectives());
      String learningObjectives = originalLearningObjectives;

      // handle links through PPG first
      learningObjectives = movePpgFiles(learningObjectives, resultSet, currentSubDir, content, "error.move.ppg.files.msg");

      // put embedded files under "embedded" sub-folder
      learningObjectives = moveEmbeddedFilesToPublic(learningObjectives, contentEmbeddedDir, csEmbeddedDir, content, resultSet);

      if (!learningObjectives.equals(originalLearningObjectives))
      {
        courseSyllabus.setLearningObjectives(new FormattedText(learningObjectives, courseSyllabus.getLearningObjectives().getType()));
        hasLearningObjectivesChanged = true;
      }
    }

    if (hasLearningObjectivesChanged || hasRequiredMaterialsChanged || hasDescriptionChanged)
    {
      // Writing only on change leaves an untouched syllabus file as it was.
      builder.createXmlFile(courseSyllabus, syllabusFile);
    }
    
  }

  /**
   * Determine whether the content item should be copied to CS
   * 
   * @param content
   *          the content item
   * @return boolean whether or not the content item should be copied to CS
   */
  private boolean itemShouldBeMoved(Content content)
  {
    // Cartridge items are never moved, whatever their handler.
    if (content.getIsFromCartridge())
      return false;

    // consider content handlers
    ContentHandlerInfo handler = ContentHandlerInfo.fromExternalHandle(content.getContentHandler());
    // The cases before SelfAndPeerAssessment fall through to its return. All listed handlers and
    // Unknown are not moved, and every other handler is.
    switch (handler)
    {
      case IMS:
      case NLN:
      case RusticiScorm:
      case SafeAssign:
      case ScholarBookmark:
      case ScholarStream:
      case Scorm:
        // Do not move these.
      case SelfAndPeerAssessment:
        return false;
      case Unknown:
        return false;
      default:
        break;
    }

    return true;
  }
  
  /**
   * Relink any suitable children to a parent file
   * @param content Parent content
   * @param contentFiles List of ContentFiles ( both parents and children ) of the content
   * @param contentDir Content directory 
   */
  private void relinkChildContentFiles(Content content, List<ContentFile> contentFiles, File contentDir)
  {
    // Only BROKEN_IMAGE files with no valid parent are considered. A match is added to the parent
    // object in the caller's list, and the child record is persisted.
    ChildFileDbLoaderImpl childFileLoader = ChildFileDbLoaderImpl.getInstance();
    ChildFileDbPersisterImpl childFilePersister = ChildFileDbPersisterImpl.getInstance();
    
    for(ContentFile contentFile : contentFiles)
    {
      // Check for broken image and then if not found as a child of another ContentFile, attempt to link it to one
      if(contentFile.getAction() != ContentFile.Action.BROKEN_IMAGE)
      {
        continue;
      }
      
      try
      {
        ChildFile childFile = childFileLoader.loadById(contentFile.getId());
        if(Id.isValid(childFile.getParentId()))
        {
          // It already has a parent.
          continue; 
        }

        // With no match the file is left unlinked and later moved as a plain attached file.
        ContentFile parentFile = findParentFile(contentFile, contentFiles, contentDir);
        // Assign the child to its parent and persist the change.
        if(null != parentFile)
        {
          parentFile.addChildFile(childFile);
          childFilePersister.persist(childFile);
        }
      }
      catch( Exception ex )
      {
        // A failure is logged for this file only. The remaining files are still checked.
        logError(ex, "error.move.attached.file.msg", contentFile.getLinkName(), content.getTitle());
      }
    } 
  }
  
  /**
   * A candidate is any file in the list whose package directory holds a file with the child's
   * name. A single candidate is returned even if its id is not lower than the child's.
   */
  private ContentFile findParentFile(ContentFile childContentFile, List<ContentFile> contentFiles, File contentDir)
  {
    // Compile a list of ContentFiles whose package directory contains the child's file.
    List<ContentFile> potentialParents = new ArrayList<ContentFile>();
    for(ContentFile parentFile : contentFiles)
    {
      String packageDirName = ContentFileHelper.findPackageDirName(contentDir, parentFile);
      File packageDir = new File(contentDir, packageDirName);
      File rawChildFile = new File(packageDir, childContentFile.getName());
      if(rawChildFile.exists())
      {
        potentialParents.add(parentFile);
      }
    }
    
    // No match.
    if(potentialParents.isEmpty())
    {
      return null;
    }
    
    // There can be only one.
    if(1 == potentialParents.size())
    {
      return potentialParents.get(0);
    }
    
    // We have more than one potential parent, sort them by descending id.
    Collections.sort(potentialParents, new Comparator<ContentFile>() {
      @Override
      public int compare(ContentFile o1, ContentFile o2) {
        return (o2.getId().compareTo(o1.getId()));
      }
    });
    
    // Take the highest id lower than the child's; none if no potential parent
    // precedes the child.
    for(ContentFile parentFile : potentialParents)
    {
      if(parentFile.getId().compareTo(childContentFile.getId()) < 0)
      {
        return parentFile;
      }
    }
    
    return null;
  }

  /**
   * Returns true when the file is excluded or anything failed, which keeps the local content
   * directory. CS files that are not packages are left alone.
   */
  private boolean handleContentFile(Content content, CSResultSet resultSet, String currentSubDir, File contentDir,
      ContentFile contentFile, boolean adjustChildFilePath)
  {
    try
    {
      boolean packageFileConverted = false;
      // Names are decoded before the exclusion and suffix checks, so both compare the readable
      // name.
      String decodedFileName = FileUtil.decodeFileName(contentFile.getName());
      boolean isExcludedFile = excludeFile(decodedFileName);

      // if the file is locally stored, and not one of the files to exclude, store it in CS
      if (contentFile.getStorageType().equals(AbstractContentFile.StorageType.LOCAL) && !isExcludedFile)
      {
        // Child files are moved out of the package directory before the parent itself is restored.
        handleChildFiles(content, resultSet, currentSubDir, contentDir, contentFile);

        try
        {
          // Only .html/.htm files have links rewritten, in the local copy before it is restored,
          // so the CS copy carries the new links. A failure here is logged and the unmodified file
          // is still moved.
          String suffix = FileUtil.getFileExtension(decodedFileName);

          // handle links inside the CM doc (e.g. from PPG folder)
          if (StringUtil.isEqualIgnoreCase(".html", suffix) || StringUtil.isEqualIgnoreCase(".htm", suffix))
          {
            File localContentFile = findLocalFile(contentDir, new File(contentDir, decodedFileName));
            String fileContents = FileUtil.readStringFromFile(localContentFile);
            String key = "cx.import.copy.link.component.name.content.item";
            EmbeddedLinkMatcher embeddedLinkMatcher = new EmbeddedLinkMatcher(content, "", key, this, resultSet, true);
            String parsedContents = embeddedLinkMatcher.handleLinks(fileContents, contentFile.getLinkName());

            if (!StringUtil.isEqual(fileContents, parsedContents))
            {
              FileUtil.writeStringToFile(parsedContents, localContentFile);
            }
          }
        }
        catch (Exception e)
        {
          logError(e, "error.move.content.contentfile.embeddedlinks", contentFile.getLinkName());
        }

        String subFolder = contentDir.getAbsolutePath();

        // A broken image with a valid parent lives in that parent's package directory, not
        // directly in the content directory. Calls from handleChildFiles pass false because they
        // already give the package directory.
        if (adjustChildFilePath && isBrokenChildFileImage(contentFile, content.getTitle()))
        {
          String packageDirName = ContentFileHelper.findPackageDirName(contentDir, contentFile);

          subFolder = subFolder + "/" + packageDirName;
        }

        String bridelinId = getCSFileRestorer().restoreFileonCS(decodedFileName, subFolder, // document
                                                                                          // folder
                                                                                          // name
            _csDir, // CS folder
            currentSubDir, // CS subfolder
            _idMap, _course, content, contentFile.getLinkName(), resultSet);
        
        // An empty id counts as a failed move. The catch below then keeps the local file.
        if (StringUtil.isEmpty(bridelinId))
          throw new Exception("Expected a bridelinId"); 

        // update the storage type and name
        contentFile.setName(bridelinId);
        contentFile.setStorageType(AbstractContentFile.StorageType.CS);

        // Conversion happens before the single persist, so the new name, storage type and package
        // changes are saved together.
        if (contentFile.getAction() == ContentFile.Action.PACKAGE)
        {
          packageFileConverted = CSFileRestorer.convertCSPackageFile(_course, content.getId(), contentFile, null);
        }

        _cfPersister.persist(contentFile);
      }
      else if (contentFile.getStorageType().equals(AbstractContentFile.StorageType.CS) && contentFile.getAction() == ContentFile.Action.PACKAGE)
      {
        // if the file was already moved, ensure that all of the
        // sub files get moved, and the package has an entry point
        packageFileConverted = CSFileRestorer.convertCSPackageFile(_course, content.getId(), contentFile, null);

        _cfPersister.persist(contentFile);
      }

      // The old entry_point registry entry is removed only after a successful conversion.
      if (packageFileConverted)
      {
        // delete the old entry point file registry entry
        _frePersister.deleteByKeyAndFileId("entry_point", contentFile.getId());

        // log a successful conversion
        resultSet.addCSResource(decodedFileName, contentFile.getLinkName(), CSResource.CSStatus.Succeeded);
      }
      
      return isExcludedFile;
    }
    catch (Exception ex)
    {
      // A quota error is recorded on the result set, which stops the content directory from being
      // deleted.
      if (ex instanceof DiskQuotaException)
      {
        resultSet.setDiskQuotaErrorThrown();
      }

      logError(ex, "error.move.attached.file.msg", contentFile.getLinkName(), content.getTitle());
      
      return true;
    }
  }

  /**
   * True only for a BROKEN_IMAGE file whose child record has a valid parent. A load failure is
   * logged and yields false.
   */
  private boolean isBrokenChildFileImage(ContentFile contentFile, String contentTitle)
  {
    try
    {
      ChildFile childFile = ChildFileDbLoaderImpl.getInstance().loadById(contentFile.getId());

      return Id.isValid(childFile.getParentId()) && contentFile.getAction() == ContentFile.Action.BROKEN_IMAGE;
    }
    catch (Exception e)
    {
      logError(e, "error.move.attached.file.msg", contentFile.getLinkName(), contentTitle);
    }

    return false;
  }

  /**
   * Only BROKEN_IMAGE children are moved, into currentSubDir + "/" + packageDirName. It returns
   * silently when there are no children or no package directory. Loader exceptions propagate and
   * mark the parent as failed.
   */
  private void handleChildFiles(Content content, CSResultSet resultSet, String currentSubDir, File contentDir, ContentFile contentFile) throws KeyNotFoundException,
      PersistenceException
  {
    List<ChildFile> childFiles = contentFile.getChildFiles();

    if (null == childFiles || childFiles.isEmpty())
    {
      return;
    }

    String packageDirName = ContentFileHelper.findPackageDirName(contentDir, contentFile);
    File packageDir = new File(contentDir, packageDirName);

    if (!packageDir.exists())
      return;

    String childSubDir = currentSubDir + "/" + packageDirName;
    
    // Move the broken-image child files from the package directory.
    for (ChildFile childFile : childFiles)
    {
      ContentFile childContentFile = _cfLoader.loadById(childFile.getId());

      if( childContentFile.getAction() == ContentFile.Action.BROKEN_IMAGE )
        handleContentFile(content, resultSet, childSubDir, packageDir, childContentFile, false);
    }
      
    // Removes the package directory once its moved children leave it empty.
    deleteEmptyDirectories(packageDir);
  }

  private File getContentDir(Id contentId)
  {
    // For example, the course directory plus "content/" and the external form of the content id.
    return new File(getCourseDir(), "content" + File.separator + contentId.toExternalString());
  }

  private File getContentEmbeddedDir(File contentDir)
  {
    return new File(contentDir, "embedded");
  }

  protected String getTocLabel(CourseToc toc)
  {
    return BridelinUtil.removeIllegalFilenameChars(toc.getLabel());
  }

  /**
   * Determines if the file should be excluded based on its name
   * 
   * @param fileName
   *          the filename to check
   * @return boolean, whether or not the file should be excluded
   */
  private boolean excludeFile(String fileName)
  {
    // An empty name is treated as excluded, so it is never moved.
    return StringUtil.isEmpty(fileName) || FILES_TO_EXCLUDE.contains(fileName);
  }

}
