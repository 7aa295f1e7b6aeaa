package blackboard.cms.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * Comments to be stored in the portfolio tables.
 */
@PublicAPI
public class PortfolioComment
    extends BbObject
{
  private static final long serialVersionUID = -6615177426063735442L;

  /**
   * DataType object for this class.
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioComment.class);

  /**
   * Constructor.
   */
  public PortfolioComment()
  {
    // Basic attributes.
    _bbAttributes.setString("Comment", null);
    // TextFormat defaults to HTML, so a comment whose text is set only through the deprecated
    // String setter is read back as HTML.
    _bbAttributes.setBbEnum("TextFormat", FormattedText.Type.HTML);
    _bbAttributes.setCalendar("DatePosted", null);
    _bbAttributes.setString("PostedBy", null);

    // Object id's.
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("PortfolioId", Id.UNSET_ID);
  }

  /**
   * @return the comment
   * @deprecated Use {@link #getCommentFormatted()} instead.
   */
  @Deprecated
  public String getComment()
  {
    return _bbAttributes.getSafeString("Comment");
  }

  /**
   * @return the comment
   */
  public FormattedText getCommentFormatted()
  {
    String str = _bbAttributes.getSafeString("Comment");
    FormattedText.Type type = (FormattedText.Type) _bbAttributes.getBbEnum("TextFormat");
    // An empty comment is always reported as SMART_TEXT, whatever format is stored. For example,
    // an empty HTML comment returns SMART_TEXT with empty text.
    if (StringUtil.isEmpty(str))
      type = FormattedText.Type.SMART_TEXT;
    
    return new FormattedText(str, type);
  }

  /**
   * @param comment
   *          the comment to set.
   * @deprecated Use {@link #setComment(FormattedText)} instead.
   */
  @Deprecated
  public void setComment(String comment)
  {
    _bbAttributes.setString("Comment", comment);
    // The deprecated setter forces HTML and overwrites any format set earlier through
    // setComment(FormattedText).
    _bbAttributes.setBbEnum("TextFormat", FormattedText.Type.HTML);
  }
  
  /**
   * @param comment
   *          the comment to set
   */
  public void setComment(FormattedText comment)
  {
    // Text and format are stored as two attributes, so both are replaced together. A null argument
    // throws a NullPointerException.
    _bbAttributes.setString("Comment", comment.getText());
    _bbAttributes.setBbEnum("TextFormat", comment.getType());
  }

  /**
   * @return the datePosted
   */
  public Calendar getDatePosted()
  {
    // Uses getCalendar, not a safe variant, so this returns null until a date is set.
    return _bbAttributes.getCalendar("DatePosted");
  }

  /**
   * @param cal
   *          the datePosted to set
   */
  public void setDatePosted(Calendar cal)
  {
    _bbAttributes.setCalendar("DatePosted", cal);
  }

  /**
   * @return the userId
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  /**
   * @param id
   *          the userId to set
   */
  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }

  /**
   * @return the postedBy
   */
  public String getPostedBy()
  {
    return _bbAttributes.getSafeString("PostedBy");
  }

  /**
   * @param postedBy
   *          the postedBy to set
   */
  public void setPostedBy(String postedBy)
  {
    _bbAttributes.setString("PostedBy", postedBy);
  }

  /**
   * @return the portfolioId
   */
  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  /**
   * @param id
   *          the portfolioId to set
   */
  public void setPortfolioId(Id id)
  {
    _bbAttributes.setId("PortfolioId", id);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
