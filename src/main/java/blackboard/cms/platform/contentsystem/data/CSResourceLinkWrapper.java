/*
 * Pairs a resource link with its course and its parent object, and builds readable labels for
 * where the link is used. getParentDisplayName tests the parent against a fixed list of platform
 * types in order. For the first match it formats a localized type label with the parent's title,
 * subject, label or link name through the common pair pattern. Unmatched parents fall back to a
 * data type extension's display name and then to the class's simple name. getParentPath adds the
 * content folder chain for content items, while course and resource ids come straight from the
 * wrapped link.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.data.Identifiable;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentHandlerWrapper;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.navigation.Tab;
import blackboard.data.task.Task;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.datatypeext.DataTypeExtension;
import blackboard.persist.datatypeext.DataTypeExtensionFactory;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.contentsystem.data.ICSResourceLinkWrapper;
import blackboard.platform.group.fileexchange.GroupFile;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Wrapper for a CSResourceLink object, adding additional fields which do not
 * need to be persisted.
 */
public class CSResourceLinkWrapper implements ICSResourceLinkWrapper
{
  private CSResourceLink _link;
  private Course _course;
  /**
   * Stays null when the parent passed to the constructor is not Identifiable, which makes both
   * label methods return null.
   */
  private Identifiable _parentEntity;

  public CSResourceLinkWrapper(CSResourceLink link, Course course, Object parentEntity)
  {
    _link = link;
    _course = course;

    // Non-Identifiable parents, including null, are dropped rather than rejected.
    if(parentEntity instanceof Identifiable)
    {
      _parentEntity = (Identifiable)parentEntity;
    }
  }

  public String getParentDisplayName()
  {
    // Checks run in order and the first match returns, so a parent that is an instance of two
    // listed types gets the label of the earlier one.
    if(_parentEntity != null)
    {
      if(_parentEntity instanceof Announcement)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.announcement", new Object[0]),
                    ((Announcement)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof Blog)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.blog", new Object[0]),
                    ((Blog)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof BlogEntry)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.blog.entry", new Object[0]),
                    ((BlogEntry)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof CalendarEntry)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.calendar.entry", new Object[0]),
                    ((CalendarEntry)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof Content)
      {
        // The type label is the name of the item's content handler, so different kinds of content
        // get different labels.
        ContentHandlerWrapper chWrapper = ContentHandlerWrapper.getDefaultInstance();
        String contentSubType = chWrapper.getName(chWrapper.getContentHandler((Content)_parentEntity));

        if(StringUtil.isEmpty(contentSubType))
        {
          // Default, generic content item
          contentSubType = BundleUtil.getFormattedMessage("cs_linkchecker",
              "linkchecker.item.type.content", new Object[0]);
        }

        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                contentSubType,
                    ((Content)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof ContentFile)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.content.file", new Object[0]),
                    ((ContentFile)_parentEntity).getLinkName() });
      }

      // A course parent is only labelled when its banner image filename contains this link's
      // resource id. Otherwise nothing returns here and the checks continue down the list, ending
      // at the extension lookup or the class name.
      if(_parentEntity instanceof Course)
      {
        Course course = (Course)_parentEntity;
        if (course.getBannerImageFile().getFilename().contains(getResourceId()))
        {
          // Organizations and courses share the banner message but pass different service-level
          // labels as its argument.
          if (course.isOrganization())
          {
            return BundleUtil.getFormattedMessage("common", "common.pair.colon",
                new Object[] {
                    BundleUtil.getFormattedMessage("course", "banner.alt",
                        new Object[] { BundleUtil.getFormattedMessage("common","common.service_level_label.organization", new Object[0])}),
                        course.getTitle() });
          }
          else
          {
            return BundleUtil.getFormattedMessage("common", "common.pair.colon",
              new Object[] {
                  BundleUtil.getFormattedMessage("course", "banner.alt",
                      new Object[] { BundleUtil.getFormattedMessage("common","common.service_level_label.course", new Object[0])}),
                      course.getTitle() });
          }
        }
        else if (((Course) _parentEntity).getBannerImageFile().getFilename().contains(getResourceId()))
        {
          return BundleUtil.getFormattedMessage("common", "common.pair.colon", new Object[] { BundleUtil
              .getFormattedMessage("common", "common.service_level_label.course", new Object[0]), course.getTitle() });
        }
      }

      if(_parentEntity instanceof Forum)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.forum", new Object[0]),
                    ((Forum)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof GroupFile)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.group.file", new Object[0]),
                    ((GroupFile)_parentEntity).getLinkName() });
      }

      if(_parentEntity instanceof Message)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.message", new Object[0]),
                    ((Message)_parentEntity).getSubject() });
      }

      if(_parentEntity instanceof StaffInfo)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                    "linkchecker.item.type.staffinfo", new Object[0]),
                    ((StaffInfo)_parentEntity).getTitle() });
      }

      if(_parentEntity instanceof Tab)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                "linkchecker.item.type.tab", new Object[0]),
                ((Tab)_parentEntity).getLabel() });
      }

      if(_parentEntity instanceof Task)
      {
        return BundleUtil.getFormattedMessage("common", "common.pair.colon",
            new Object[] {
                BundleUtil.getFormattedMessage("cs_linkchecker",
                "linkchecker.item.type.task", new Object[0]),
                ((Task)_parentEntity).getTitle() });
      }

      // See if the parent element is handled through Data Type Extension
      DataTypeExtension dataExtension =
          DataTypeExtensionFactory.getDataTypeExtensionByKey(_parentEntity.getDataType().getName());
      // The extension is looked up by the parent's data type name; a match supplies only its
      // display name, without the parent's title.
      if(dataExtension != null)
      {
        return dataExtension.getDisplayName();
      }
    }

    // Reached for a null parent, which yields null, or for a parent no branch handled, which
    // yields its class's simple name.
    return null == _parentEntity ? null : _parentEntity.getClass().getSimpleName();
  }

  public String getParentPath()
  {
    // Only content parents get a path. For example, a loaded path of Unit 1 then Week 2 gives the
    // display name followed by " ( Unit 1 > Week 2 ) ".
    if(_parentEntity instanceof Content)
    {

      try
      {
        List<Content> contentPath = ContentDbLoader.Default.getInstance().loadContentPath(_parentEntity.getId());

        StringBuilder strPath = new StringBuilder(getParentDisplayName()).append(" ( ");
        for(Content content : contentPath)
        {
          strPath = strPath.append(content.getTitle()).append(" > ");
        }
        // Deletes from the last separator to the end, removing the trailing " > " left by the
        // loop.
        return strPath.delete(strPath.lastIndexOf(" > "), strPath.length()).append(" ) ").toString();
      }
      catch(Exception e) {}
    }

    // Non-content parents end here with the plain display name, as does any failure while loading
    // or building the path, which the empty catch swallows.
    return getParentDisplayName();
  }

  public Id getCourseId()
  {
    // Delegates to the wrapped link, so replacing it through setLink changes what this and
    // getResourceId return.
    return _link.getCourseId();
  }

  public String getResourceId()
  {
    return _link.getResourceId();
  }

  public Course getCourse()
  {
    return _course;
  }

  public void setCourse(Course course)
  {
    // Independent of the link's course id; nothing keeps the two in step.
    _course = course;
  }

  @Override
  public CSResourceLink getLink()
  {
    return _link;
  }

  public void setLink(CSResourceLink link)
  {
    _link = link;
  }

  public Identifiable getParentEntity()
  {
    return _parentEntity;
  }
  
  public void setParentEntity(Identifiable parentEntity)
  {
    // Unlike the constructor, this takes only an Identifiable, so no type filtering is done.
    _parentEntity = parentEntity;
  }
}
