/*
 * Builds an HTML fragment of an extraction run in memory, read back with getHtml. Each event
 * appends one line. The run is wrapped in an unordered list, area names appear as bold list items,
 * additions as plain lines, and renames, errors and status messages in red. Messages come from the
 * cs_extractor bundle, with their arguments passed through escapeHtml first.
 */
package blackboard.cms.extractor;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HtmlLogExtractorListener implements FileExtractorListener
{
    private final StringWriter _swLog;
    private final PrintWriter _pwLog;
    private final BbResourceBundle _extractorBundle;
    
    public HtmlLogExtractorListener()
    {
        _swLog = new StringWriter();
        // Autoflush is on, so each println reaches the StringWriter at once and getHtml sees
        // everything written so far.
        _pwLog = new PrintWriter(_swLog, true);

        BundleManager bundleManager = BundleManagerFactory.getInstance();
        _extractorBundle = bundleManager.getBundle("cs_extractor");
    }
    
    /**
     * Can be called at any time; before extractionFinished the closing </UL> is still missing.
     */
    public String getHtml()
    {
        return _swLog.toString();
    }

    public void extractionStarted(CourseFileExtractor cfe)
    {
        _pwLog.println("<UL>");
    }
    
    public void extractionFinished()
    {
        _pwLog.println("</UL>");
    }
    
    public void fileAdded(String path, String fileName)
    {
        // The parent path and name are joined with "/" before escaping; for example, /a and x.doc
        // become /a/x.doc.
        String str = _extractorBundle.getString("extract.log.file.added", new String[] { escapeHtml(path + "/" + fileName) });
        _pwLog.println(str + "<br>");
    }
    
    public void directoryAdded(String path, String dirName)
    {
        String str = _extractorBundle.getString("extract.log.directory.added", new String[] { escapeHtml(path + "/" + dirName) });
        _pwLog.println(str + "<br>");
    }

    public void fileRenamed(String path, String oldFileName, String newFileName)
    {
        // Bundle arguments are the old name, the new name, then the parent path.
        String str = _extractorBundle.getString("extract.log.file.renamed", 
                                                           new String[] { escapeHtml(oldFileName), escapeHtml(newFileName), escapeHtml(path) });
        _pwLog.println("<span style='color:red'>" + str + "</span><br>");
    }
    
    public void directoryRenamed(String path, String oldDirName, String newDirName)
    {
        String str = _extractorBundle.getString("extract.log.directory.renamed", 
                                                           new String[] { escapeHtml(oldDirName), escapeHtml(newDirName), escapeHtml(path) });
        _pwLog.println("<span style='color:red'>" + str + "</span><br>");
    }

    public void areaStarted(String areaName)
    {
        _pwLog.println("<li><strong>" + escapeHtml(areaName) + "</strong></li><br>");
    }
    
    /**
     * Nothing is written at the end of an area, so the next area's item or the closing tag follows
     * directly.
     */
    public void areaFinished(String areaName)
    {
    
    }
    
    public void errorAddingFile(String path, String fileName, String message)
    {
        String str = _extractorBundle.getString("extract.log.error.adding.file", 
                                                           new String[] { escapeHtml(path+"/"+fileName), escapeHtml(message) });
        _pwLog.println("<span style='color:red'>" + str + "</span><br>");
    }
    
    public void errorAddingDirectory(String path, String dirName, String message)
    {
        String str = _extractorBundle.getString("extract.log.error.adding.directory", 
                                                           new String[] { escapeHtml(path+"/"+dirName), escapeHtml(message) });
        _pwLog.println("<span style='color:red'>" + str + "</span><br>");
    }
    
    public void statusMessage(String message)
    {
        // The message is escaped and shown in red without any bundle text.
        _pwLog.println("<span style='color:red'>" + escapeHtml(message) + "</span><br>");
    }

    /**
     * Replaces &, <, >, double and single quotes with entities and copies all other characters
     * unchanged; null stays null. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(String s)
    {
        if(s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
