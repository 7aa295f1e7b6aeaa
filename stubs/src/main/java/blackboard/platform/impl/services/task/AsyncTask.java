/*
 * Stand-in of the course-management server's asynchronous task: a Callable that finishes the work of a
 * request; setContext() gives the running thread the context of that request.
 */
package blackboard.platform.impl.services.task;

import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.servlet.processing.ProcessingRequestResponseWrapper;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.concurrent.Callable;

public abstract class AsyncTask implements Callable<ProcessingRequestResponseWrapper>
{
  private ProcessingRequestResponseWrapper _wrapper;

  public abstract ProcessingRequestResponseWrapper call() throws Exception;

  public ProcessingRequestResponseWrapper getWrapper()
  {
    return _wrapper;
  }

  public void setWrapper(ProcessingRequestResponseWrapper wrapper)
  {
    _wrapper = wrapper;
  }

  protected void setContext()
  {
    if (_wrapper != null && _wrapper.getRequest() != null)
    {
      ContextManagerFactory.getInstance().setContext(_wrapper.getRequest());
    }
    else
    {
      ContextManagerFactory.getInstance()
          .setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation());
    }
  }
}
