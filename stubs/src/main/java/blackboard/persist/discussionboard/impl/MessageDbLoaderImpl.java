/*
 * Stand-in of the course-management server's discussion message loader: reads msg_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDbLoaderImpl extends NewBaseDbLoader<Message> implements MessageDbLoader
{
  public List<Message> loadAllByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageDbMap.MAP);
    query.addWhere("ForumId", forumId);
    query.addOrderBy("id");
    List<Message> all = loadList(query, null);
    Map<Id, Message> byId = new HashMap<Id, Message>();
    for (Message m : all)
    {
      byId.put(m.getId(), m);
    }
    List<Message> threads = new ArrayList<Message>();
    for (Message m : all)
    {
      Message parent = byId.get(m.getParentId());
      if (parent == null)
      {
        threads.add(m);
      }
      else
      {
        parent.getResponses().add(m);
      }
    }
    return threads;
  }
}
