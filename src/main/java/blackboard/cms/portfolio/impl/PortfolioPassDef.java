package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names for PortfolioPass. Each value must equal the name used in PortfolioPassDbMap, for
 * example PORTFOLIO_ID for pflio_pk1.
 */
public interface PortfolioPassDef extends BbObjectDef
{
  /** E-mail addresses identifier. */
  public static final String EMAIL_ADDRESSES = "EmailAddresses";

  /** Password identifier. */
  public static final String PASSWORD = "Password";

  /** Password flag identifier. */
  public static final String PASSWORD_IND = "PasswordInd";

 /**
  * blackboard.cms.portfolio.Portfolio object identifier. 
  */
  public static final String PORTFOLIO_ID = "PortfolioId";
  
  /** Sent date identifier. */
  public static final String SENT_DATE = "SentDate";
  
  /** Title identifier. */
  public static final String TITLE = "Title";
  
  /** Expire date identifier. */
  public static final String EXPIRE_DATE = "ExpireDate";
  
}
