package blackboard.cms.util.upload;

import blackboard.cms.filesystem.CSFile;
import blackboard.util.upload.FileUpload;

import java.io.OutputStream;

/**
 * Implementation of the FileUpload interface for the ContentSystem
 * 
 *
 */
public class CSFileUpload implements FileUpload
{

    /**
     * getFileName and writeTo both delegate to this content system file.
     */
    private final CSFile _file;

    /**
     * @param file CSFile in ContentSystem
     */
    public CSFileUpload(CSFile file)
    {
        _file = file;
    }

    /* (non-Javadoc)
     * @see blackboard.util.upload.FileUpload#getFileName()
     */
    public String getFileName()
    {
        return _file.getBaseName();
    }

    /**
     * @return The ContentSystem file contained in this object
     */
    public CSFile getFile()
    {
        return _file;
    }

    /* (non-Javadoc)
     * @see blackboard.util.upload.FileUpload#writeTo(java.io.OutputStream)
     */
    public void writeTo(OutputStream out)
    {
        // The caller owns the stream; it is written to but not closed here.
        _file.getFileContent(out);
    }

}
