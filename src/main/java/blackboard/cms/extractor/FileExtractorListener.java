/*
 * Callback interface for extraction progress. A run is bracketed by extractionStarted and
 * extractionFinished, with area, entry, rename, error and status events in between.
 */
package blackboard.cms.extractor;

public interface FileExtractorListener
{
    public void extractionStarted(CourseFileExtractor cfe);
    public void extractionFinished();

    public void fileAdded(String path, String fileName);
    public void directoryAdded(String path, String dirName);
    
    /**
     * path is the parent directory; names are entry names.
     */
    public void fileRenamed(String path, String oldFileName, String newFileName);
    public void directoryRenamed(String path, String oldDirName, String newDirName);

    public void areaStarted(String areaName);
    public void areaFinished(String areaName);
    
    public void errorAddingFile(String path, String fileName, String message);
    public void errorAddingDirectory(String path, String dirName, String message);
    
    public void statusMessage(String message);
}
