/*
 * Servlet counterpart of WrappedBridelinConnection. It is built from the same request, response
 * and properties as the wrapped BridelinServletContextImpl. Its commitContext skips the commit
 * while a database transaction is open, and forceCommitContext commits both contexts regardless.
 */
package blackboard.cms.bridelin;

import blackboard.db.ConnectionManager;
import blackboard.util.ExceptionUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.BridelinServletContextImpl;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.InvalidRequestException;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * A wrapper around a BridelinServletContextImpl connection
 */
public final class WrappedBridelinServletConnection extends BridelinServletContextImpl implements BridelinServletContext, IWrappedBridelinConnection
{
  BridelinServletContext _sCtx;

  private WrappedBridelinServletConnection(BridelinServletContextImpl ctx) throws StorageServerException, InvalidRequestException
  {
    super(ctx.getHttpServletRequest(), ctx.getHttpServletResponse(), ctx.getProperties());
    _sCtx = ctx;
  }

  protected static WrappedBridelinServletConnection getWrappedConnection(BridelinServletContextImpl ctx) throws StorageServerException,
      InvalidRequestException
  {
    // A context that is already wrapped is returned unchanged, which avoids building a second
    // wrapper around it.
    if (ctx instanceof WrappedBridelinServletConnection)
      return (WrappedBridelinServletConnection) ctx;
    return new WrappedBridelinServletConnection(ctx);
  }

  @Override
  public void commitContext() throws StorageServerException
  {
    try
    {
      // No commit happens while the default connection manager reports an open transaction. A
      // failing check falls through to the commit after checkForThreadDeath.
      if (ConnectionManager.getDefaultInstance().isInTransaction(null))
        return;
    }
    catch (Throwable t)
    {
      ExceptionUtil.checkForThreadDeath(t);
    }

    super.commitContext();
  }

  public void forceCommitContext() throws BridelinException
  {
    // The wrapper commits first, then the wrapped servlet context, with no transaction check.
    super.commitContext();
    _sCtx.commitContext();
  }
}
