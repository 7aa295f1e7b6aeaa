/*
 * Carries one portfolio pass: the portfolio it opens, a title, recipient email addresses, a
 * password with its indicator flag, and sent and expiry dates, each kept as a named entry in the
 * inherited _bbAttributes store. The constructor registers every entry before any accessor runs,
 * and each getter and setter pair must use the same name string to reach the same entry.
 */
package blackboard.cms.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

import java.util.Calendar;

/**
 * This class acts as a database bean to holds all the information about a
 * Portfolio Pass.  A Portfolio Pass allows users external to Blackboard to
 * view a portfolio.  The external users needs to enter the password to access
 * the portfolio.
 */
@PublicAPI
public class PortfolioPass extends BbObject
{
  private static final long serialVersionUID = 5870616919310310664L;
  public static final DataType DATA_TYPE = new DataType(PortfolioPass.class);

  public PortfolioPass()
  {
    // The portfolio link starts as Id.UNSET_ID rather than null, while every other entry starts as
    // null.
    _bbAttributes.setId("PortfolioId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("EmailAddresses", null);
    _bbAttributes.setString("Password", null);
    _bbAttributes.setBoolean("PasswordInd", null);
    _bbAttributes.setCalendar("SentDate", null);
    _bbAttributes.setCalendar("ExpireDate", null);
  }

  public Id getPortfolioId()
  {
    return _bbAttributes.getSafeId("PortfolioId");
  }

  public void setPortfolioId(Id id)
  {
    _bbAttributes.setId("PortfolioId", id);
  }

  public String getEmailAddresses()
  {
    return _bbAttributes.getSafeString("EmailAddresses");
  }

  public void setEmailAddresses(String str)
  {
    _bbAttributes.setString("EmailAddresses", str);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String str)
  {
    _bbAttributes.setString("Title", str);
  }

  public String getPassword()
  {
    return _bbAttributes.getSafeString("Password");
  }

  /**
   * The password and its PasswordInd flag are separate entries; setting one does not change the
   * other.
   */
  public void setPassword(String str)
  {
    _bbAttributes.setString("Password", str);
  }

  public boolean getPasswordInd()
  {
    return _bbAttributes.getSafeBoolean("PasswordInd");
  }

  public void setPasswordInd(boolean val)
  {
    _bbAttributes.setBoolean("PasswordInd", val);
  }

  /**
   * Both date getters read through getCalendar, not a getSafe accessor as the other getters here
   * do.
   */
  public Calendar getSentDate()
  {
    return _bbAttributes.getCalendar("SentDate");
  }

  public void setSentDate(Calendar cal)
  {
    _bbAttributes.setCalendar("SentDate", cal);
  }

  public Calendar getExpireDate()
  {
    return _bbAttributes.getCalendar("ExpireDate");
  }

  public void setExpireDate(Calendar cal)
  {
    _bbAttributes.setCalendar("ExpireDate", cal);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }


}
