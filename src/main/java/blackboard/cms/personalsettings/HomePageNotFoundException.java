/*
 * Unchecked exception for a home page that cannot be resolved; getCSHomePage catches it and
 * returns null.
 */
package blackboard.cms.personalsettings;

public  class HomePageNotFoundException extends RuntimeException 
{
  private static final long serialVersionUID = 8142814201990042175L;
  
  public HomePageNotFoundException()
  {
  }
  public HomePageNotFoundException(String msg)
  {
    super(msg);
  }  

}
