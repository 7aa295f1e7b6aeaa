package blackboard.cms.util.export;

import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSEntry;
import blackboard.cms.filesystem.CSFile;
import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.export.FileExporter;
import blackboard.util.export.FileExporterException;

import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the FileExporter interface  - exports files/folders into the ContentSystem
 * 
 */

public class CSFileExporter implements FileExporter {
    /**
     * Exports the directory to the CFS using the FileExport plugin
     * 
     * @param destDir
     *            the destination directory in the CFS
     * @param dirToExport
     *            the directory to export
     * @return A List of Strings, which are the urls of the exported files
     */
    public List<String> exportDirectory(String destDir, File dirToExport, boolean overwrite) throws FileExporterException
    {
        // Passing no file name makes each child keep its own name under destDir.
        return exportHelper(destDir, null, dirToExport, overwrite);    
    }
    

    /**
     * Exports the file to the CFS using the FileExport plugin
     * 
     * @param destDir
     *            The destination directory in the CFS
     * @param destFile
     *            The destination filename
     * @param fileToExport
     *            The file to export
     * @return A List of Strings, which are the urls of the exported files
     */
    public List<String> exportFile(String destDir, String destFile, File fileToExport, boolean overwrite) 
        throws FileExporterException
    {
        return exportHelper(destDir, destFile, fileToExport, overwrite);
    }

    /*
     * Generic helper to be used in both exportDirectory() and exportFile()
     */
    private List<String> exportHelper(String destDir, String destFilename, File pathToExport, boolean overwrite)
        throws FileExporterException
    {
        // This is checked before a context is opened, so a missing path throws with no commit or
        // rollback.
        if(!pathToExport.exists())
            throw new FileExporterException("File to export does not exist");
        
        List<String> fseList = new ArrayList<String>();
        CSContext csCtx = null;
        try
        {
            csCtx = CSContext.getContext();
            // The override stays in force through the commit in the finally block and is restored
            // only after it.
            BridelinContextUtil.overrideSecurityManager(csCtx.getBridelinContext());

            if(pathToExport.isDirectory())
            {
                // Only the children are exported, straight into destDir. The directory itself gets
                // no matching folder.
                for(File f : pathToExport.listFiles())
                    fseList.addAll(export(csCtx, destDir, f.getName(), f, overwrite));
            }
            else
                fseList.addAll(export(csCtx, destDir, destFilename, pathToExport, overwrite));
        }
        catch(CSFileSystemException e)
        {
            if(null != csCtx)
                csCtx.rollback();
       
            /*
             * CSFileSystemException wraps many exceptions. We exmaine the inner exception, not
             * the CSFileSystemException.
             */
            Throwable cause = e.getCause();
            if(cause != null)
            {       
                // The cause is matched by class name, and a packaged name never starts with
                // "Duplicate", hence the check for greater than zero.
                if(cause.getClass().getName().indexOf("Duplicate") > 0)
                    throw new FileExporterException(FileExporterException.Type.DuplicateFile, "File(s) already exist.", e);
            }
            // Reached when there is no cause or it is not a duplicate, so the generic exception
            // type is used.
            throw new FileExporterException("Exception occured when exporting to Content System", e);
        }
        catch(Exception e)
        {
            if(null != csCtx)
                csCtx.rollback();

            throw new FileExporterException("Exception occured when exporting to Content System", e);
        }
        finally
        {
            if(csCtx != null)
            {
                try
                {
                    // A commit that fails is rolled back and not reported to the caller.
                    csCtx.commit();
                }
                catch(Exception e)
                {
                    csCtx.rollback();
                }
                
                BridelinContextUtil.restoreSecurityManager(csCtx.getBridelinContext());
            }
        }

        return fseList;

    }


    /**
     * Recursive. Returns URLs of created files and of newly created directories. An entry that is
     * neither file nor directory yields an empty list.
     */
    public List<String> export(CSContext ctx, String destDir, String destName, File toExport, boolean overwrite)
        throws Exception
    {
        List<String> fseList = new ArrayList<String>();

        if(toExport.isFile())
        {
            CSEntry dir = ctx.findEntry(destDir);
            if(dir == null){
            	// Only one missing level is created: "/a/b" becomes directory "b" under "/a", so
            	// "/a" must already exist.
            	dir = ctx.createDirectory(FileSystemUtil.getParentFullName(destDir), FileSystemUtil.getBaseName(destDir));
            }

            InputStream fileIn = new FileInputStream(toExport);
            try
            {
                CSFile csfile = ctx.createFile(destDir, destName, fileIn, overwrite);
                fseList.add(BbWebuiUtil.getBridelinIdUrl(csfile.getFileSystemEntry()));
            }finally
            {
                // Closed whether or not createFile throws.
                fileIn.close();
            }
            
        }
        else if(toExport.isDirectory())
        {
            CSEntry dir = ctx.findEntry(destDir + "/" + destName);
            
            // Existing directories are reused and their URL is not added to the result.
            if(dir == null)
            {
                dir = ctx.createDirectory(destDir, destName);            
                fseList.add(BbWebuiUtil.getBridelinIdUrl(dir.getFileSystemEntry()));
            }
            // Children go under the path the content system reports, not the concatenated string.
            String newDestinationDirectory = dir.getFullPath();
            for(File f : toExport.listFiles())
            {
                fseList.addAll(export(ctx, newDestinationDirectory, f.getName(), f, overwrite));
            }
        }
        
        return fseList;
    }
    
    public boolean isExportEnabled() {
        return ContentSystemServiceExFactory.getInstance().isContentSystemEnabled();
    }
}
