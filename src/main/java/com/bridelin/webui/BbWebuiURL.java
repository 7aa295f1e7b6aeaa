package com.bridelin.webui;

import blackboard.util.StringUtil;

import java.util.StringTokenizer;

/**
 * Utility class for dealing with Bb internal webarchive URLs. Valid URLs will start with a common path and be validated based on their
 * entry id structure.
 * 
 */
public class BbWebuiURL
{
  /**
   * The hyphen is removed because the tokenizer below splits on "/", "-" and ":", so no token can
   * ever contain one. For "/bbcswebdav/xid-123_1-4" the tokens are "xid", "123_1" and "4". Any
   * first token that merely contains "xid" also counts.
   */
  private static final String XID_PREFIX_TOKEN = "xid-".replace("-", "");
  /**
   * Stays null unless the first token after "bbcswebdav" contains the prefix. Otherwise it holds
   * the next token, plus "-" and the token after that if one exists, e.g. "123_1-4".
   */
  private String _bridelinId;
  /**
   * Everything up to and including the first "bbcswebdav" is dropped before tokenizing.
   */
  private boolean _isEntryId;

  /**
   * Parse the passed uri trying to determine if it is a valid content system entry id uri.
   * 
   * @param uri the uri to validate and determine the type of.
   */
  public BbWebuiURL(final String uri)
  {
    // no null pointers here
    if (StringUtil.isEmpty(uri)) { throw new IllegalArgumentException("Invalid argument: entry, passed to BbWebuiURL."); }

    // strip the context upfront so it isn't considered
    final String entryWithoutContext;
    {
      // get a valid uri
      String entry = uri;

      // ensure the archive name root is in there somewhere
      int indexOfContext = entry.indexOf("bbcswebdav");

      // if found, strip going to the /
      if (indexOfContext >= 0)
      {
        // the value without the context
        entry = entry.substring(indexOfContext + "bbcswebdav".length());
      }
      // assign
      entryWithoutContext = entry;
    }

    {
      // get a tokenizer on the uri
      StringTokenizer stkn = new StringTokenizer(entryWithoutContext, "/-:");

      // bail is no tokens
      if (!stkn.hasMoreTokens()) { return; }

      // get the first token as the "entryId" path token
      String token = stkn.nextToken();

      // look for and set the flag if found
      if (token.contains(XID_PREFIX_TOKEN)) _isEntryId = true;

      // go on if it is one, otherwise just return and stop processing
      if (_isEntryId)
      {
        // get the id part
        _bridelinId = stkn.nextToken();

        // if there is another token, append it with a hyphen
        if (stkn.hasMoreTokens()) _bridelinId += "-" + stkn.nextToken();
      }
    }
  }

  /**
   * Returns true if the url is a Bb entry id based url.
   * 
   * @return true if the url is a Bb entry id based url
   */
  public boolean isEntryId()
  {
    return _isEntryId;
  }

  /**
   * Returns the bridelin id if present, or null if none.
   * 
   * @return the bridelin id if present, or null if none
   */
  public String getBridelinId()
  {
    return _bridelinId;
  }

}
