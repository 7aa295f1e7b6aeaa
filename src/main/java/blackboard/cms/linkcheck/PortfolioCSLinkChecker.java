package blackboard.cms.linkcheck;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioItem;
import blackboard.cms.portfolio.PortfolioItemManager;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.PortfolioGroup;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Iterator;
import java.util.List;

public class PortfolioCSLinkChecker extends CSLinkChecker
{
  private final Portfolio _portfolio;

  public PortfolioCSLinkChecker(Portfolio portfolio, Context context)
  {
    // Links are checked against the portfolio's group principal rather than a user.
    super(PortfolioGroup.toBridelinGroupPrincipalID(portfolio.getId()), context);
    _portfolio = portfolio;
  }

  public void checkLinks() throws Exception
  {
    List<PortfolioItem> pItems = PortfolioItemManager.loadByPortfolioId(_portfolio.getId());
    Iterator<PortfolioItem> itr = pItems.iterator();
    while (itr.hasNext())
    {
      PortfolioItem pItem = itr.next();

      // Types are compared case-insensitively. Items that are neither "entry" nor "page" are
      // ignored.
      if (pItem.getType().equalsIgnoreCase("entry"))
      {
        // We can't just add the path directly because the entry may not exist, 
        // and if we try to verify it, we won't be able to, because the path
        // won't exist on the Bridelin server.  So let's handle that here.
        Context p_context = getContext();
        FileSystemEntry p_entry = null;
        if (pItem.getFileEntryPath() != null)
          p_entry = BridelinFileSystemUtil.loadFileSystemEntryByRequest(pItem.getFileEntryPath(), p_context);

        if (p_entry != null)
        {
          // A found entry is keyed by its resolved name; otherwise the stored path is used as the
          // ref key.
          addCSLink(p_entry.getName(), getLinkSource(pItem));
        }
        else
        {
          addCSLink(pItem.getFileEntryPath(), getLinkSource(pItem));
        }

      }
      else if (pItem.getType().equalsIgnoreCase("page"))
      {
        parseTextBlock(pItem.getHtml(), getLinkSource(pItem));
      }
    }
  }

  public CSLink.LinkSource getLinkSource(PortfolioItem pItem)
  {
    // A new source is built for each item. Because equality uses title and id, the same item is
    // recorded once per link.
    return new CSLink.LinkSource(pItem.getTitle(), pItem.getId());
  }

}
