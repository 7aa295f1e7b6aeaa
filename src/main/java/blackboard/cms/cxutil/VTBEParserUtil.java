package blackboard.cms.cxutil;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses VTBE/HTML snippets and calls a callback to handle
 * content system links within the VTBE/HTML. Content system links have several variations. 
 * 
 * These can be in the simple format:
 *  
 *  {@code <a class="bbvtbe-attachment" href="/webapps/newrepository/bbcswebdav/xid-3-1" >file.doc<a>}  
 *  
 *  These can also be in the following formats:
 *  
 *  /bbcswebdav/xid-3-1
 *  /bbcswebdav/xid-fileId:///bbcswebdav/xid-fileId (this a encoded instead of just the aliased path)
 *  /bbcswebdav/ws_pk1/yyyy-1-1/dir1/file.doc  (Workspace root)
 *  /bbcswebdav/courses/{course_id}/
 *  and more, but we need to focus on bbcswebdav, as all of these start with bbcswebdav
 *  
 */
public class VTBEParserUtil
{
  /** A generic bbcswebdav regex pattern (match group count is:5) */
  private static final Pattern GENERIC_WEBDAV_PATTERN = Pattern.compile("(<|&lt;)\\s*(a|img|embed|param|object|link).*?bbcswebdav/([^-]+-([^\"]+))\".*?(>|&gt;)", Pattern.CASE_INSENSITIVE);
  
  /** A generic bbcswebdav pattern for an 'A' link including the link text (match group count is:7) */
  private static final Pattern GENERIC_WEBDAV_FILE_LINK_PATTERN = Pattern.compile("(<|&lt;)\\s*a.*?bbcswebdav/([^-]+-([^\"]+))\".*?(>|&gt;)(.*?)(<|&lt;)/a(>|&gt;)", Pattern.CASE_INSENSITIVE);
  
  // matches the value of an href or src attribute inside a tag
  private static final Pattern GENERIC_EMBEDDED_LINK_PATTERN = Pattern.compile("<[^>]+(href|src)=\\s*(\"|')([^\"']+)(\"|')", Pattern.CASE_INSENSITIVE);
  
  /**
   * In the replacing parsers, returning null, an empty string or the same xid leaves the link
   * unchanged.
   */
  public interface ParserCallback
  {
    /**
     * This is called back when we encounter an XID value that a child class
     * needs to update
     * 
     * @param xid
     *          the xid found in the text
     * @return returns the same xid if no change is needed or the new value for disposition of the xid value
     * @throws Exception
     */
    public String call(String xid) throws Exception;
  }
  
  /**
   * The returned string replaces the whole matched anchor, link text included, so returning
   * xidString keeps it as is.
   */
  public interface ParserLinkCallback
  {
    /**
     * This is called back when we encounter an &lt;a&gt; href 
     * @param xidString
     * @param xidUrl
     * @param xid
     * @return Disposition of the link
     * @throws Exception
     */
    public String call(String xidString, String xidUrl, String xid) throws Exception;
  }


  /**
   * Given a string of VTBE data we will extract the xid values and
   * call the callback to decide on what to do with each xid while adjusting the
   * text
   * 
   * @param vtbeText
   * @param callback
   * @return the text which may have updated xid values
   */
  public static String parseWebDavVTBEText(String vtbeText, ParserCallback callback)
  {
    // Null or empty input gives "" rather than null.
    if (StringUtil.isEmpty(vtbeText))
    {
      return "" ;
    }
    
    // Cheap check that skips the regex when no content system link can match.
    if(!vtbeText.contains("bbcswebdav"))
    {
      return vtbeText;
    }

    // Matcher.appendReplacement is given a StringBuffer here.
    StringBuffer output = new StringBuffer();
    Matcher matcher = GENERIC_WEBDAV_PATTERN.matcher(vtbeText);

    while (matcher.find())
    {
      try
      {
        /*
         * group 0 is the complete match
         * 
         * group 1 is either the 'less than' character or a html entity representing that character
         * 
         * group 2 is a, img, embed, param, object or link element
         * 
         * group 3 is bbcswebdav xid full URL which we will keep the same
         * 
         * group 4 is xid String which we use as our callback object, we replace
         * the xid value inside group 3 once we get our notification
         * 
         * group 5 is either the 'greater than' character or a html entity representing that character
         */
        String bridelinToken = matcher.group(0);

        // Get the URL of the whole xid link
        String xidUrl = matcher.group(3);
        // Get the 4-x-y for the REST of the URL
        String oldId = matcher.group(4);
        // Reduces the match to the file id, e.g. "3-123-1" becomes "123".
        oldId = parseForXid(oldId);
        
        
        String newId = callback.call(oldId);
        // Only a non-empty id that differs from the old one triggers a rewrite.
        if (StringUtil.notEmpty(newId) && !StringUtil.isEqual(oldId, newId))
        {
          //We are replacing the oldId with the newId
          String escapedOldId = Pattern.quote(xidUrl);
          // The whole URL in group 3 becomes "xid-" plus the new id. A callback returning "7-1"
          // turns xid-3-1 into xid-7-1, and a path-style link is rewritten into the xid- form as
          // well.
          String escapedNewId = Matcher.quoteReplacement("xid-" + newId);
          
          // Pattern.quote makes the URL literal, and only its first occurrence in the tag is
          // replaced.
          bridelinToken = bridelinToken.replaceFirst(escapedOldId, escapedNewId);
        }
        
        // quoteReplacement keeps '$' and '\' in the tag from being read as group references.
        matcher.appendReplacement(output, Matcher.quoteReplacement(bridelinToken));
      }
      catch (Exception e)
      {
        // A failed match is skipped, not removed: the next appendReplacement or appendTail copies
        // its original text into the output.
        LogServiceFactory.getInstance().logDebug("Error", e);
      }
    }

    // Copies everything after the last processed match; without it the tail of the text would be
    // lost.
    matcher.appendTail(output);

    return output.toString();
  }
  
  /**
   * Given a string of VTBE data we will call the callback for each content system
   * link and replace the link with the value it returns.
   * 
   * @param vtbeText
   * @param callback
   * @return the text with the links replaced
   */
  public static String parseWebDavVTBEText(String vtbeText, ParserLinkCallback callback)
  {
    if (StringUtil.isEmpty(vtbeText))
    {
      return "" ;
    }
    
    if(!vtbeText.contains("bbcswebdav"))
    {
      return vtbeText;
    }
    
    StringBuffer output = new StringBuffer();
    // This pattern needs an opening and closing 'a' tag, so img, embed and other elements never
    // reach the link callback.
    Matcher matcher = GENERIC_WEBDAV_FILE_LINK_PATTERN.matcher(vtbeText);
    

    while (matcher.find())
    {
      try
      {
        /*
         * group 0 is the complete match
         * 
         * group 1 is either the 'less than' character or a html entity representing that character
         * 
         * group 2 is bbcswebdav xid full URL which we will keep the same
         * 
         * group 3 is xid String which we use as our callback object
         * 
         * group 4 is either the 'greater than' character or a html entity representing that character
         * 
         * group 5 is the link text (filename)
         * 
         * group 6 is either the 'less than' character or a html entity representing that character
         * 
         * group 7 is either the 'greater than' character or a html entity representing that character
         */
        String bridelinToken = matcher.group(0);

        // Get the URL of the whole xid link
        String xidUrl = matcher.group(2);
        // Get the 4-x-y for the REST of the URL
        String oldId = matcher.group(3);
        oldId = parseForXid(oldId);

        // Call our callback to allow us to process the token
        String newContent = callback.call(bridelinToken,xidUrl,oldId);

        // The callback's result replaces the entire anchor.
        matcher.appendReplacement(output, Matcher.quoteReplacement(newContent));
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logDebug("Error", e);
      }
    }

    matcher.appendTail(output);

    return output.toString();
  }
  
  /**
   * Parses VTBE text for bridelin urls
   * @param vtbeText
   *          
   * @return the set of xid values found in the text
   */
  public static Set<String> parseWebDavVTBETextList(String vtbeText)
  { 
    if(StringUtil.isEmpty(vtbeText))
    {
      // Always a new mutable set, never null.
      return new HashSet<String>();
    }
    
    if(!vtbeText.contains("bbcswebdav"))
    {
      return new HashSet<String>();
    }
    
    Set<String> bridelinIds = new HashSet<String>();
    Matcher matcher = GENERIC_WEBDAV_PATTERN.matcher(vtbeText);
    while (matcher.find())
    {
      try
      {
        /*
         * group 4 is the xid String, see parseWebDavVTBEText for the other groups
         */

        // Get the 4-x-y for the REST of the URL
        String oldId = matcher.group(4);
        oldId = parseForXid(oldId);

        // The set collapses repeated references to the same file id.
        bridelinIds.add(oldId);
     
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logDebug("Error parsing VTBE text for existing WebDAV URLs", e);
      }
    }

    return bridelinIds;
  }
  
  /**
   * True only if java.net.URL accepts the string, so it needs a known scheme. A relative path such
   * as "images/a.png" fails and is treated as local.
   */
  private static boolean testURL(String url)
  {
    boolean result = true;

    try
    {
      @SuppressWarnings("unused")
      URL myURL = new URL(url);
    }
    catch (Exception exc)
    {
      result = false;
    }

    return result;
  }

  /**
   * Given a string of VTBE data we will call the callback for each embedded link
   * that is neither a bbcswebdav link nor an absolute URL, and replace it with the
   * xid the callback returns.
   * 
   * @param vtbeText
   * @param callback
   * @return the text which may have updated links
   */
  public static String parseLocalVTBEText(String vtbeText, ParserCallback callback)
  {
    // There is no bbcswebdav pre-check here, because this parser looks for every other kind of
    // link.
    if (StringUtil.isEmpty(vtbeText))
    {
      return "" ;
    }
    
    StringBuffer output = new StringBuffer();
    Matcher matcher = GENERIC_EMBEDDED_LINK_PATTERN.matcher(vtbeText);

    while (matcher.find())
    {
      try
      {
        /*
         * group 0 is the complete match
         * 
         * group 1 is the href or src attribute name
         * 
         * group 2 is the opening quote
         * 
         * group 3 is file entry
         * 
         * group 4 is the closing quote
         */
        String token = matcher.group(0);

        // Get the URL of the whole xid link
        String fileEntry = matcher.group(3);
        // Only links that contain no bbcswebdav and are not absolute URLs reach the callback.
        if((-1 == fileEntry.indexOf("bbcswebdav")) && !testURL(fileEntry))
        {
            // parse only non-bbcswebdav URLs since those are trated by other parser functions in this class      
            String newId = callback.call(fileEntry);
            if (StringUtil.notEmpty(newId) && !StringUtil.isEqual(fileEntry, newId))
            {
              //We are replacing the oldId with the newId
              String escapedOldId = Pattern.quote(fileEntry);
              String escapedNewId = Matcher.quoteReplacement("xid-" + newId);
              
              // The replacement starts at the attribute value. In <img alt="a.png" src="a.png">
              // this keeps the alt text from being rewritten instead of the src.
              int linkStart = matcher.start(3) - matcher.start();
              token = token.substring(0, linkStart) + token.substring(linkStart).replaceFirst(escapedOldId, escapedNewId);
            }
            
            // Links that are skipped are not appended here; the next appendReplacement or
            // appendTail copies them unchanged.
            matcher.appendReplacement(output, Matcher.quoteReplacement(token));
          
        }
      }
      catch (Exception e)
      {
        // the link is left unchanged
      }
    }

    matcher.appendTail(output);

    return output.toString();
  }
  
  /**
   * This method will parse a given string for an xid link and return the file
   * id portion of the link.
   * 
   * @param vtbeText
   * @return the file id, or null if no link is found
   */
  public static String getFileId(String vtbeText)
  {
    // Unlike the parsers, this returns null for empty input.
    if(StringUtil.isEmpty(vtbeText))
    {
      return null;
    }
    
    Matcher matcher = GENERIC_WEBDAV_PATTERN.matcher(vtbeText);
    // Only the first link in the text is used.
    if (matcher.find())
    {
      // Get the 4-x-y for the REST of the URL
      String strFileId = matcher.group(4);
      return parseForXid(strFileId);
    }
    return null;
  }
  
  /**
   * This method will get the file id portion of the xid passed in.
   * 
   * @param xid
   * 
   * @return the file id portion of xid
   */
  private static String parseForXid(String xid)
  {
    // Test for xid in the form 3-{fileId}-x
    if(xid.startsWith("3-") && (xid.indexOf("-") != xid.lastIndexOf("-")))
    {
      // The two-dash test above guarantees another dash remains, e.g. "3-123-1" becomes "123-1"
      // and then "123".
      xid = xid.replaceFirst("3-", "");
      
      // Just go up to the next dash
      xid = xid.substring(0, xid.indexOf("-"));
    }
    
    // Test for xid in the form {fileId}:/
    if(xid.indexOf(":/") > -1)
    {
      xid = xid.substring(0, xid.indexOf(":/"));
    }
    
    return xid;
  }
}
