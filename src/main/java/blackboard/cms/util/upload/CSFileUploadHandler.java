/*
 * Resolves a form file field to a content-system file: the request parameter derived from the
 * field name holds a content-system path, which is looked up and wrapped as an upload only if it
 * exists, the current context can read it, and it is a file rather than a directory.
 */
package blackboard.cms.util.upload;

import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSEntry;
import blackboard.cms.filesystem.CSFile;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.servlet.util.FormFileInputUtil;
import blackboard.util.StringUtil;
import blackboard.util.upload.FileUpload;
import blackboard.util.upload.FileUploadException;
import blackboard.util.upload.FileUploadHandler;
import blackboard.util.upload.FileUploadNotFoundException;

/**
 * Implementation of FileUploadHandler interface for the ContentSystem
 * 
 *
 */
public class CSFileUploadHandler implements FileUploadHandler
{

    public String getName()
    {
        return FormFileInputUtil.getCSFileMonicker();
    }

    public FileUpload getFileUpload(String name, MultipartRequest multipartRequest) throws FileUploadException
    {
        String csFilePath = multipartRequest.getParameter(FormFileInputUtil.getFilePathParameterName(name));
        // An empty or absent path means no content-system file was chosen for this field, so null
        // is returned without opening a context.
        if(StringUtil.notEmpty(csFilePath))
        {
            CSContext csContext = CSContext.getContext();
            try
            {
                CSEntry entry = csContext.findEntry(csFilePath);
                // Missing, unreadable and non-file entries all raise the same not-found error, so
                // callers cannot tell these cases apart.
                if (null == entry)
                    throw FileUploadNotFoundException.create(csFilePath);
                if (!csContext.canRead(entry))
                    throw FileUploadNotFoundException.create(csFilePath);
                if(!(entry instanceof CSFile))
                    throw FileUploadNotFoundException.create(csFilePath);
                return new CSFileUpload((CSFile) entry);
            }
            finally
            {
                // Runs on the success return and on every throw, closing the context's work
                // because the lookup only reads.
                csContext.rollback();
            }
        }
        return null;
    }

}
