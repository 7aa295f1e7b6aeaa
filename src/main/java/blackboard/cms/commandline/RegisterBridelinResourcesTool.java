/*
 * Reads every content-system resource link row and passes each distinct resource id once to
 * ResourceLinkManager.addLinkedProperty. run wraps the work and turns any exception into logged
 * errors and exit code 1. The query uses the link DAO's object map with the "parentId" mapping
 * removed, and an inner handler counts rows and tracks the ids already registered. Both counts are
 * logged when the query finishes.
 */
package blackboard.cms.commandline;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.cms.platform.contentsystem.manager.impl.ResourceLinkManager;
import blackboard.cms.util.SimpleSelectQueryCS;
import blackboard.db.logging.Logger;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.HashSet;

public class RegisterBridelinResourcesTool implements CommandLineTool
{
  public int run(Logger logger) throws Exception
  {
    logger.info("Beginning resource registration...");

    try
    {

      populatedSystemLinkedContent(logger);
    }
    catch (Exception exc)
    { 
      logger.error(exc.getMessage());
      logger.error(exc);
      return 1;
    }

    logger.info("Registration of bridelin resources complete."); 
    return 0;
  }
  
  private void populatedSystemLinkedContent(Logger logger) throws Exception
  {
    BridelinMetadataHandler resultHandler = new BridelinMetadataHandler();
    
    // The mapping is removed from a clone, not from the map the DAO returned.
    DbObjectMap map = (DbObjectMap) new CSResourceLinkDAO().getDbObjectMap().clone();
    map.removeMapping("parentId");
    
    SimpleSelectQueryCS resourceLinkQuery = new SimpleSelectQueryCS(map, resultHandler);
    resourceLinkQuery.run();

    // For example, 5 link rows pointing at 3 distinct resources logs "5 entrants linking 3
    // resources items".
    String msg = String.format("Registration included %s entrants linking %s resources items.",
      resultHandler._rowCount, resultHandler._entrySet.size());

    logger.info(msg);
    
  }

  public static void main(String[] args)
  {
    RegisterBridelinResourcesTool tool = null;

    tool = new RegisterBridelinResourcesTool();

    CommandLine.runCommandLineTool(tool, false);
  }
   
  private class BridelinMetadataHandler implements SimpleSelectQueryCS.CustomResultHandler
  {
    /**
     * Ids already passed to the manager; its size is the number of distinct resources.
     */
    HashSet<String> _entrySet;
    ResourceLinkManager _mgr = ResourceLinkManager.getInstance();
    
    /**
     * Counts every row, duplicates included.
     */
    int _rowCount;

    public BridelinMetadataHandler()
    {
      _entrySet = new HashSet<String>();
      _rowCount = 0;
    }

    public void processUnmarshalledObject(Object obj)
    {
      _rowCount++;
      CSResourceLink link = (CSResourceLink) obj;
      // Skipping ids already seen means addLinkedProperty is called once per resource per run.
      if (_entrySet.contains(link.getResourceId()))
      {
        return;
      }

      _mgr.addLinkedProperty(link.getResourceId());
     
      _entrySet.add(link.getResourceId());
    }
  } 
  
}
