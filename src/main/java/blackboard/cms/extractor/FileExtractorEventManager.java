/*
 * Fans each extraction event out to every registered listener in registration order. It also
 * implements the listener interface, so extractors can report to it as if to one listener. A
 * shared _inProgress flag, raised by extractionStarted and lowered by extractionFinished, gates
 * all other events; outside that window they are dropped. An exception from a listener stops
 * delivery to the listeners after it and propagates to the caller.
 */
package blackboard.cms.extractor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileExtractorEventManager implements FileExtractorListener
{
    /**
     * Listeners in registration order; the same listener registered twice receives each event
     * twice.
     */
    List<FileExtractorListener> _listeners;
    /**
     * True only between extractionStarted and extractionFinished. A second start is not rejected,
     * and the first finish clears the flag.
     */
    boolean _inProgress;

    public FileExtractorEventManager()
    {
        _listeners = new ArrayList<FileExtractorListener>();
        _inProgress = false;
    }

    public void extractionStarted(CourseFileExtractor cfe)
    {
        // The flag is raised before notifying, and the start event itself is sent whatever the
        // flag's earlier value.
        _inProgress = true;

        Iterator<FileExtractorListener> itr = _listeners.iterator();
        
        while(itr.hasNext())
        {
            FileExtractorListener fel = itr.next();
            fel.extractionStarted(cfe);
        }
    }
    
    public void extractionFinished()
    {
        Iterator<FileExtractorListener> itr = _listeners.iterator();
        
        while(itr.hasNext())
        {
            FileExtractorListener fel = itr.next();
            fel.extractionFinished();
        }

        // Listeners are told first and the flag is lowered afterwards, so if a listener throws,
        // the flag stays raised.
        _inProgress = false;
    }
    
    public void fileAdded(String path, String fileName)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.fileAdded(path, fileName);
            }
        }
    }

    public void directoryAdded(String path, String dirName)
    {
        // Dropped entirely when no extraction is in progress, as with the base directory the
        // course extractor creates before it calls extractionStarted.
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.directoryAdded(path, dirName);
            }
        }
    }
    
    public void fileRenamed(String path, String oldFileName, String newFileName)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.fileRenamed(path, oldFileName, newFileName);
            }
        }
    }
    
    public void directoryRenamed(String path, String oldDirName, String newDirName)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.directoryRenamed(path, oldDirName, newDirName);
            }
        }
    }
    
    public void areaStarted(String areaName)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.areaStarted(areaName);
            }
        }
    }

    public void areaFinished(String areaName)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.areaFinished(areaName);
            }
        }
    }   
    
    public void errorAddingFile(String path, String fileName, String message)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.errorAddingFile(path, fileName, message);
            }
        }
    }

    public void errorAddingDirectory(String path, String dirName, String message)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.errorAddingDirectory(path, dirName, message);
            }
        }
    }
    
    public void statusMessage(String msg)
    {
        if(_inProgress)
        {
            Iterator<FileExtractorListener> itr = _listeners.iterator();
            
            while(itr.hasNext())
            {
                FileExtractorListener fel = itr.next();
                fel.statusMessage(msg);
            }
        }
    }

    /**
     * No null or duplicate check is made.
     */
    public void registerListener(FileExtractorListener fel)
    {
        _listeners.add(fel);
    }
}
