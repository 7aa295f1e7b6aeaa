/*
 * Creates files in two users' home folders and a portfolio whose HTML page and file item point at
 * them. It then checks the link checker's report before and after a repair. First, in a separate
 * session, the other user grants the owner read access to their file through the storage layer.
 * links() runs a new checker in the owner's session each time. It renders each link as path,
 * status, mime type and sorted source titles, joined by '|' in path order.
 */
package blackboard.cms.linkcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioItem;
import blackboard.cms.portfolio.PortfolioItemManager;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.portfolio.PortfolioUtil;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import com.bridelin.security.api.Context;
import com.bridelin.webui.BbWebuiUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** The link check of a portfolio: the content-system files its pages embed and its file items, and their repair. */
public class PortfolioCSLinkCheckerTest
{
  @Test
  public void checksTheFilesAPortfolioLinksToAndRepairsThoseItsOwnerMayShare() throws Exception
  {
    User owner = TestHostData.user("linkowner", "NONE");
    User other = TestHostData.user("linkother", "NONE");
    String mine = file(owner, "my notes.txt");
    String theirs = file(other, "theirs.txt");
    String photo = file(owner, "photo.png");
    // The other user grants the read access, because only the file's owner can change its access.
    TestHostData.enter(other, null);
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The owner's principal gets read access to the other user's file. The owner can read it but
      // not change its permissions, which is the CANT_CHANGE_PERM expected below.
      BridelinFileSystemUtil.makeFileSystemEntryReadable(BridelinFileSystemUtil.findFileSystemEntryByRequest(theirs, ctx),
                                                         BlackboardUser.bbUserIdToBridelinPrincipalID(owner.getId()));
      ctx.commitContext();
    }
    finally
    {
      // The context is released before the session is left. The other finally blocks keep the same
      // order.
      BridelinContextUtil.releaseContext(ctx);
      TestHostData.leave();
    }

    TestHostData.enter(owner, null);
    ctx = BridelinContextUtil.getContext();
    try
    {
      Portfolio portfolio = new Portfolio();
      portfolio.setOwnerId(owner.getId());
      portfolio.setTitle("Links");
      PortfolioManager.save(portfolio);
      // The page HTML puts this placeholder in front of each content-system path it embeds.
      String stub = "@X@EmbeddedFile.requestUrlStub@X@bbcswebdav";
      // This is a path in the owner's folder with no file behind it, so it is expected as
      // NOT_FOUND.
      String lost = mine.replace("my notes", "lost");
      // The photo is linked by its id URL rather than its path, yet it is expected in the report
      // under its path.
      String photoById = BbWebuiUtil.getBridelinIdUrl(BridelinFileSystemUtil.findFileSystemEntryByRequest(photo, ctx));
      // The space in mine is encoded as %20 and lost carries a query string. Both are expected to
      // be reported under the plain path.
      item(portfolio, "Page", "page", null, "<p><a href=\"" + stub + mine.replace(" ", "%20") + "\">notes</a> <img src=\""
           + stub + theirs + "\"/> <img src=\"" + stub + lost + "?x=1\"/> <img src=\""
           + stub + photoById + "\"/></p>");
      // A file item points at the same file as the page link, so mine is expected with both
      // sources, Files and Page.
      item(portfolio, "Files", "entry", mine, null);

      assertEquals(theirs + " CANT_CHANGE_PERM text/plain [Page]|" + lost + " NOT_FOUND null [Page]|" + mine
                   + " NEEDS_PERM_CHANGE text/plain [Files, Page]|" + photo + " NEEDS_PERM_CHANGE image/png [Page]",
                   links(portfolio));

      // The repair is expected to return false. Afterwards the owner's two files change from
      // NEEDS_PERM_CHANGE to OK, while the other user's file and the missing path keep their
      // statuses.
      assertFalse(PortfolioUtil.repairPortfolioCSLinks(portfolio.getId()));
      assertEquals(theirs + " CANT_CHANGE_PERM text/plain [Page]|" + lost + " NOT_FOUND null [Page]|" + mine
                   + " OK text/plain [Files, Page]|" + photo + " OK image/png [Page]", links(portfolio));
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      TestHostData.leave();
    }
  }

  private static String file(User user, String name) throws Exception
  {
    TestHostData.enter(user, null);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFile(
          home, name, new ByteArrayInputStream(name.getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
      return home + "/" + name;
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static void item(Portfolio portfolio, String title, String type, String path, String html) throws Exception
  {
    PortfolioItem item = new PortfolioItem();
    item.setPortfolioId(portfolio.getId());
    item.setTitle(title);
    item.setType(type);
    item.setFileEntryPath(path);
    item.setHtml(html);
    item.setAvailableInd(true);
    PortfolioItemManager.save(item);
  }

  /** Each link the portfolio's owner sees: path, status, mime type and the titles of the items that link to it. */
  private static String links(Portfolio portfolio) throws Exception
  {
    // Indexed by link.getStatus(): codes 1 to 4 map to these names and 0 maps to an empty string.
    String[] statuses = { "", "OK", "NOT_FOUND", "CANT_CHANGE_PERM", "NEEDS_PERM_CHANGE" };
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      PortfolioCSLinkChecker checker = new PortfolioCSLinkChecker(portfolio, ctx);
      checker.checkLinks();
      List<CSLink> links = new ArrayList<CSLink>(checker.getCSLinks());
      // Sorting by path makes the output order independent of the order the checker returns.
      Collections.sort(links, new CSLink.PathComparator());
      StringBuilder sb = new StringBuilder();
      for (CSLink link : links)
      {
        List<String> sources = new ArrayList<String>();
        for (Iterator<CSLink.LinkSource> it = link.getLinkSources(); it.hasNext(); )
        {
          sources.add(it.next().getName());
        }
        Collections.sort(sources);
        // The source list prints as [A, B], already sorted by title.
        sb.append(sb.length() > 0 ? "|" : "").append(link.getPath()).append(' ').append(statuses[link.getStatus()])
            .append(' ').append(link.getMimeType()).append(' ').append(sources);
      }
      return sb.toString();
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }
}
