package blackboard.cms.platform.contentsystem.service;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class ContentSystemServiceExampleTest
{
  @Test
  public void hostStartsTheServiceAndWritesIntoAUsersFolder() throws Exception
  {
    String name = "example" + System.nanoTime();
    TestHost.sql("insert into users (pk1, user_id, batch_uid, firstname, lastname) values (users_seq.nextval, '"
                 + name + "', '" + name + "', 'Ann', 'Example')");
    User user = UserDbLoader.Default.getInstance().loadByUserName(name);

    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    ContextManagerServerImpl cm = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    cm.setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(), Id.UNSET_ID,
                  user.getId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      DocumentManagerEx docs = cs.getDocumentManagerEx();
      ((blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl) docs).createFolder(home, "notes");
      docs.createFile(home + "/notes", "hello.txt", new ByteArrayInputStream("Hello".getBytes("UTF-8")),
                      IDocumentManager.DuplicateFileHandling.ThrowError);
      List<Resource> listing = docs.getDocumentListing(home + "/notes", DocumentManagerEx.SearchDepth.TOP);
      assertEquals(1, listing.size());
      System.out.println(listing.get(0).getLocation());
    }
    finally
    {
      cm.releaseContext();
    }
  }
}
