package blackboard.cms.extractor;

import blackboard.data.content.Content;
import blackboard.data.content.Folder;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copies the files of one course menu entry's content tree into directories that mirror its folder
 * structure, using the course extractor for every write. Use one instance per area.
 */
public class ContentFileExtractor
{
    private final CourseFileExtractor _courseExtractor;
    private final CourseToc _courseToc;
    private FileSystemService _fss;
    private final Map<Id, Content> _contentById;
    private final Map<Id, String> _contentDirectoryById;
    private boolean _anyFilesExtracted;
    
    private final BbResourceBundle _extractorBundle;

    public ContentFileExtractor(CourseFileExtractor courseExtractor, CourseToc courseToc)
    {
        _courseExtractor = courseExtractor;
        _courseToc = courseToc;
        _contentById = new HashMap<Id, Content>();
        _contentDirectoryById = new HashMap<Id, String>();
        _anyFilesExtracted = false;
        
        BundleManager bundleManager = BundleManagerFactory.getInstance();
        _extractorBundle = bundleManager.getBundle("cs_extractor");
    }
    
    /**
     * Only content-area and content-item targets are extracted; any other target does nothing. The
     * connection is borrowed and not closed here.
     */
    public void extract(Connection con) throws Exception
    {
        _fss = FileSystemServiceFactory.getInstance();

        CourseToc.Target target = _courseToc.getTargetType();

        if (target.equals(CourseToc.Target.CONTENT) || target.equals(CourseToc.Target.CONTENT_ITEM))
        {
            // load the root content item for the content area.
            Content root = ContentDbLoader.Default.getInstance().loadByTocId(_courseToc.getId(), con, true);

            // Set the root content's title to the area title.
            root.setTitle(_courseToc.getLabel());

            // extract all files from that Content Area's children.
            extractContentItemFiles(root);
            
            // display status message if no files were extracted for this Content Area.
            if(!_anyFilesExtracted)
            {
                // Reported only when no file was copied anywhere in this area's tree.
                String str = _extractorBundle.getString("extract.log.area.empty", new String[] { _courseToc.getLabel() });
                _courseExtractor.getFileExtractorEventManager().statusMessage(str);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void extractContentItemFiles(Content cnt) throws Exception
    {
        // Registered before the children are visited, so getDirectoryForContent can find any
        // ancestor of a later item.
        _contentById.put(cnt.getId(), cnt);

        // get the content directory in the file system.
        CourseContentFileManager fMgr = (CourseContentFileManager)_fss.getFileManager(Content.DATA_TYPE);
        File contentDir = fMgr.getRootDirectory(_courseExtractor.getCourse().getId(), cnt.getId());

        if (contentDir.exists())
        {
            // Content imported from a cartridge is skipped.
            if (!cnt.getIsFromCartridge())
            {
                File[] files = contentDir.listFiles();

                // Only create a target directory when there are files to copy.
                if(files != null && files.length > 0)
                {
                    String dest = getDirectoryForContent(cnt);

                    for(File file : files)
                    {
                        _courseExtractor.addFileToCS(dest, file);
                        _anyFilesExtracted = true;
                    }
                }
            }
        }

        if(cnt instanceof Folder)
        {
            // Get the Content's children
            Folder f = (Folder)cnt;
            List<Content> children = f.getChildren();

            Iterator<Content> itr = children.iterator();
            while(itr.hasNext())
            {
                Content child = itr.next();
                extractContentItemFiles(child);
            }
        }
    }
    
    /**
     * Returns the destination path for an item's files, creating folder directories on first use
     * and caching them. Items with an unset parent id start from the course destination location.
     */
    private String getDirectoryForContent(Content cnt) throws Exception
    {
        // Folders are cached by their own id, other items by their parent's id.
        Id lookupId = cnt.getIsFolder() ? cnt.getId() : cnt.getParentId();
        // A non-folder looks up its parent's entry, so it shares its folder's directory. Nothing
        // is cached under a non-folder's own id.
        String dir = _contentDirectoryById.get(lookupId);

        if(dir == null)
        {
            if(cnt.getParentId().isSet())
            {
                // Relies on the traversal having registered the parent first.
                Content parent = _contentById.get(cnt.getParentId());
                dir = getDirectoryForContent(parent);
            }
            else
            {
                dir = _courseExtractor.getDestinationLocation();
            }

            // If this Content object was a Folder, then we need to add a new directory.
            if (cnt.getIsFolder())
            {
                if(!dir.endsWith("/"))
                {
                    dir += "/";    
                }

                String name = _courseExtractor.addDirectoryToCS(dir, cnt.getTitle());
                // The name may differ from the title when an entry with that name already exists.
                dir += name;
                _contentDirectoryById.put(lookupId, dir);
            }
        }

        return dir;
    }
}
