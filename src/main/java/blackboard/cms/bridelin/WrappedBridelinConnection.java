/*
 * Wraps a Bridelin ContextImpl in a context built from its user and properties, so that commits
 * wait for any open database transaction. Security manager changes go to both the wrapper and the
 * wrapped context.
 */
package blackboard.cms.bridelin;

import blackboard.db.ConnectionManager;
import blackboard.util.ExceptionUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

public class WrappedBridelinConnection extends ContextImpl implements Context, IWrappedBridelinConnection
{

  private ContextImpl _ctx;

  protected WrappedBridelinConnection(ContextImpl ctx)
  {
    super(ctx.getContextUser(), ctx.getProperties());
    _ctx = ctx;
  }

  protected static IWrappedBridelinConnection getWrappedConnection(ContextImpl ctx)
  {
    // An already wrapped context is returned as it is, so wrapping never nests.
    if (ctx instanceof IWrappedBridelinConnection)
      return (IWrappedBridelinConnection) ctx;
    return new WrappedBridelinConnection(ctx);
  }

  @Override
  public void commitContext() throws StorageServerException
  {
    try
    {
      // The commit is skipped while a transaction is open. If the check itself throws, the code
      // goes on to commit after checkForThreadDeath.
      if (ConnectionManager.getDefaultInstance().isInTransaction(null))
        return;
    }
    catch (Throwable t)
    {
      ExceptionUtil.checkForThreadDeath(t);
    }

    super.commitContext();
  }

  @Override
  public void setFileSystemSecurityManager6(FileSystemSecurityManager6 secMgr)
  {
    super.setFileSystemSecurityManager6(secMgr);
    _ctx.setFileSystemSecurityManager6(secMgr);
  }

  @Override
  public void forceCommitContext() throws BridelinException
  {
    // This commits the wrapper first and the wrapped context second, with no transaction check.
    // getBridelinServletContext uses it before replacing a cached context.
    super.commitContext();
    _ctx.commitContext();
  }
}
