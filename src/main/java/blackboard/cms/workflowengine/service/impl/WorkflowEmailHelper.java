package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.Workflow;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.email.AddressUtil;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * This class provides common email capabilities to the various notification services,
 * streamlining the notification generation and providing a central point for
 * configuration.
 */
public final class WorkflowEmailHelper
{
  private WorkflowEmailHelper() {} // not meant to be instantiated
  private static final LogService _log = LogServiceFactory.getInstance();
  
  /**
   * Attempts to retrieve an email address associated with a user and performs validation.
   * If no email address for the user is available, the supplied default will be used.
   * 
   * @param user The User whose email address will be checked
   * @param defaultAddress A default address to utilize if no User address is available
   * @return An email Address String, or null if none could be determined
   */
  private static String getEmailAddress(User user, String defaultAddress) {
    // The user's own address wins, and the default is used only when the user's address is empty.
    String emailAddress = user.getEmailAddress();
    if (StringUtil.isEmpty(emailAddress)) {
      _log.logWarning("User [" + user.getUserName() + "] does not have an email address. Attempting to use default address.");
      emailAddress = defaultAddress;
    }
    // A non-empty address still has to pass validation. An invalid user address returns null and
    // does not fall back to the default.
    if (StringUtil.notEmpty(emailAddress)) {
      if (AddressUtil.isValidAddress(emailAddress)) {
        return emailAddress;
      } else {
        _log.logWarning("Invalid email address for workflow user: [" + user.getUserName() + "]: " + emailAddress);
      }
    } else {
      _log.logWarning("Could not find an email address for user: ["+user.getUserName()+"]");
    }
    return null;
  }
  
  /**
   * Generates email to be sent to the supplied recipients with the
   * supplied subject and body. 
   * 
   * @param workflow the workflow the notification is about; its owner is the sender
   * @param userIds the ids of the users to whom mail should be sent
   * @param messageSubject Subject of the mail
   * @param messageBody Body of the mail
   */
  public static void sendEmail(Workflow workflow, List<Id> userIds, String messageSubject, String messageBody)
  {
    // Every exception, including a failed user load, ends in the outer catch and is only logged.
    // Callers never see a failure from this method.
    try {
      // The configured administrator address is the sender when the owner has no address of their
      // own.
      String admimEmailAddress = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.admin.email");
      UserDbLoader userLoader = UserDbLoader.Default.getInstance();
      User owner = userLoader.loadById(workflow.getOwnerId());
      String fromEmailAddress = getEmailAddress(owner, admimEmailAddress);
      // Without a sender address no mail can be built, so no recipient is notified.
      if (fromEmailAddress == null) {
        _log.logError("Could not send workflow notification for workflow [ " + workflow.getTitle() + "] "
              + "-- owner [" + owner.getUserName() + "] does not have a valid email address");
        return;
      }
      for (Id userId : userIds) {
        User recipient = userLoader.loadById(userId);
        // Recipients get no fallback address. A recipient without a valid address is logged and
        // skipped.
        String recipientEmail = getEmailAddress(recipient, null);
        if (recipientEmail == null) {
          _log.logError("Could not send workflow notification for workflow [ " + workflow.getTitle() + "] "
              + "-- participant [" + recipient.getUserName() + "] does not have a valid email address");
          continue;
        }
        // One message is built per recipient, so each mail carries a single To address.
        BbMail mail = BbMailManagerFactory.getInstance().createMessage();
        mail.doNotBccSender();
        mail.setTo(recipientEmail);
        mail.setFrom(fromEmailAddress);  
        mail.setSubject(messageSubject);
        mail.setBody(messageBody);
        // A send failure is caught per recipient, so the loop goes on to the next one.
        try {
          mail.send();
        } catch (Exception e) {
          _log.logError("An unepected error occured when attempting to send notification for workflow [ "
              + workflow.getTitle() + "], to participant [" + recipient.getUserName() + "]", e);
        }
      }
    } catch (Exception e) {
      // Catch-all to unexpected scenarios
      _log.logError("Unexpected error encountered while sending notification email message", e);
    }
  }
  
}
