package blackboard.cms.portfolio;

import blackboard.cms.linkcheck.CSLink;
import blackboard.cms.linkcheck.PortfolioCSLinkChecker;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.PortfolioGroup;
import blackboard.persist.Id;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Portfolio copy and link repair helpers.
 */
public class PortfolioUtil
{
  /**
   * Repairs links for Content Server entries in a given Portfolio. Returns true
   * if the given portfolio contains no bad links, otherwise returns false.
   *
   * @param targetPortId The Portfolio to check
   * @return boolean true if portfolio contains no bad links, and false if the
   * <br>portfolio contains bad links.
   */
  @SuppressWarnings("unchecked")
  public static boolean repairPortfolioCSLinks(Id targetPortId)
  throws Exception
  {
    // Starts true and becomes false once a link is STATUS_CANT_CHANGE_PERM or STATUS_NOT_FOUND. It
    // is returned as is, so true means no such link was found.
    boolean containsBadLink = true;
    Context _ctx = null;

    try
    {
      _ctx = BridelinContextUtil.getContext();
      Portfolio targetPort = PortfolioManager.loadById(targetPortId);

      PortfolioCSLinkChecker linkChecker = new PortfolioCSLinkChecker(
          targetPort, _ctx);
      linkChecker.checkLinks();

      Iterator<CSLink> pLinksIter;

      // The loop walks a new list holding the links, not the collection returned by getCSLinks.
      List<CSLink> links = new ArrayList<CSLink>();
      Collection<CSLink> linksCol = linkChecker.getCSLinks();
      links.addAll(linksCol);

      pLinksIter = links.iterator();

      while(pLinksIter.hasNext())
      {
        CSLink foundLink = pLinksIter.next();

        // status 4: make the entry readable for the portfolio group
        if(foundLink.getStatus() == CSLink.STATUS_NEEDS_PERM_CHANGE)
        {
          FileSystemEntry fse = BridelinFileSystemUtil.
              loadFileSystemEntryByRequest(foundLink.getPath(), _ctx);

          // Entries that fail to load or are not permissionable are skipped, and the result is
          // left unchanged.
          if( fse != null && _ctx.isEntryPermissionable(fse) )
          {
            // Grants read access to the portfolio's group, whose principal id is built from the
            // target portfolio id's external string.
            BridelinFileSystemUtil.makeFileSystemEntryReadable(fse,
                PortfolioGroup.toBridelinGroupPrincipalID(targetPortId.toExternalString()));
          }
        }
        else if(foundLink.getStatus() == CSLink.STATUS_CANT_CHANGE_PERM)
        {
          containsBadLink = false;
        }
        else if(foundLink.getStatus() == CSLink.STATUS_NOT_FOUND)
        {
          containsBadLink = false;
        }
      }

    }
    catch(Exception e)
    {
      if(_ctx != null)
      {
        _ctx.rollbackContext();
      }
      throw e;
    }
    finally
    {
      // Runs on both the success path and the failure path.
      if(_ctx != null)
      {
        _ctx.commitContext();
      }
    }

    return containsBadLink;
  }

  /**
   * Copies by id.
   * @param id
   * @return
   * @throws Exception
   */
  public static Id copyById(Id id)
  throws Exception
  {
    // The default copy keeps the source title and leaves comments out.
    return copyById(id,null,false);
  }

  /**
   * Copies by id.
   * @param id
   * @param strTargetTitle
   * @return
   * @throws Exception
   */
  public static Id copyById(Id id, String strTargetTitle)
  throws Exception
  {
    return copyById(id,strTargetTitle,false);
  }

  /**
   * The copy method.
   * @param id
   * @param strTargetTitle
   * @param bCopyComments
   * @return
   * @throws Exception
   */
  public static Id copyById(Id id, String strTargetTitle, boolean bCopyComments)
  throws Exception
  {
    // Order matters: the new portfolio is saved first so its id can own the copied items and
    // comments. Any failure is rethrown wrapped in a plain Exception, and nothing here removes
    // rows that earlier steps already saved.
    try
    {
      Id targetPortId = copyMainPortfolio(id,strTargetTitle);
      copyPortfolioItems(id,targetPortId);

      if( bCopyComments )
      {
        copyPortfolioComments(id,targetPortId);
      }

      return targetPortId;
    }
    catch(Exception e)
    {
      throw new Exception(e);
    }
  }

  /**
   * Copies the portfolio record itself.
   * @param sourcePortId
   * @param strTargetTitle
   * @return
   * @throws Exception
   */
  private static Id copyMainPortfolio(Id sourcePortId, String strTargetTitle)
  throws Exception
  {
    Portfolio sourcePort = PortfolioManager.loadById(sourcePortId);

    // The copy keeps the source owner. AccountsAccessInd is not set from the source.
    Portfolio targetPort = new Portfolio();

    targetPort.setAvailableInd(sourcePort.getAvailableInd());
    targetPort.setBgColor(sourcePort.getBgColor());
    targetPort.setButtonStyleId(sourcePort.getButtonStyleId());
    targetPort.setCommentsSharedInd(sourcePort.getCommentsSharedInd());
    targetPort.setDescription(sourcePort.getDescription());
    targetPort.setLearningObjectives(sourcePort.getLearningObjectives());
    targetPort.setOwnerId(sourcePort.getOwnerId());
    targetPort.setTextColor(sourcePort.getTextColor());
    targetPort.setTextNavInd(sourcePort.getTextNavInd());


    // A null title keeps the source title; an empty string is used as given.
    if(strTargetTitle != null)
    {
      targetPort.setTitle(strTargetTitle);
    } else {
      targetPort.setTitle(sourcePort.getTitle());
    }

    // Validation runs before save, so an invalid copy throws before its portfolio row is written.
    targetPort.validate();
    PortfolioManager.save(targetPort);

    return targetPort.getId();
  }

  /**
   * Copies the portfolio items to the target portfolio.
   * @throws Exception
   */
  private static void copyPortfolioItems(Id sourcePortId, Id targetPortId)
  throws Exception
  {
    List<PortfolioItem> pSourceItems = PortfolioItemManager.
        loadByPortfolioId(sourcePortId);
    Iterator<PortfolioItem> pSourceItemIterator = pSourceItems.iterator();

    while(pSourceItemIterator.hasNext())
    {
      PortfolioItem pSourceItem = pSourceItemIterator.next();
      PortfolioItem pTargetItem = new PortfolioItem();

      pTargetItem.setAvailableInd(pSourceItem.getAvailableInd());

      // The path is set only when the source has one.
      if(pSourceItem.getFileEntryPath() != null)
      {
        pTargetItem.setFileEntryPath(pSourceItem.getFileEntryPath());
      }

      pTargetItem.setHref(pSourceItem.getHref());
      pTargetItem.setHtml(pSourceItem.getHtml());
      pTargetItem.setPortfolioId(targetPortId);
      // Positions are copied unchanged, so items keep the source order.
      pTargetItem.setPosition(pSourceItem.getPosition());
      pTargetItem.setTitle(pSourceItem.getTitle());
      pTargetItem.setType(pSourceItem.getType());

      PortfolioItemManager.save(pTargetItem);
    }
  }

  /**
   * Copies the portfolio comments to the target portfolio.
   * @param sourcePortId
   * @param targetPortId
   * @throws Exception
   */
  private static void copyPortfolioComments(Id sourcePortId, Id targetPortId)
  throws Exception
  {
    List<PortfolioComment> pSourceComments = PortfolioCommentManager.
        loadByPortfolioId(sourcePortId);
    Iterator<PortfolioComment> pSourceCommentsIterator = pSourceComments.
        iterator();

    while(pSourceCommentsIterator.hasNext())
    {
      PortfolioComment pSourceComment = pSourceCommentsIterator.next();
      PortfolioComment pTargetComment = new PortfolioComment();

      // Posted date and user id come from the source comment, so copies keep their original author
      // and date.
      pTargetComment.setComment(pSourceComment.getCommentFormatted());
      pTargetComment.setDatePosted(pSourceComment.getDatePosted());
      pTargetComment.setPortfolioId(targetPortId);
      pTargetComment.setUserId(pSourceComment.getUserId());

      PortfolioCommentManager.save(pTargetComment);
    }
  }
}
