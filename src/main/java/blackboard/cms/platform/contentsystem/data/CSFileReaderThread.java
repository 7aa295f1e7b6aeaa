/*
 * Streams a content-system file to a reader on another thread. The constructor notes whether the
 * calling thread runs under the admin security manager and wraps the caller's input stream. run,
 * executed on the new thread, copies the caller's user into that thread's context, gets a Bridelin
 * context, writes the file at the given location into the output stream, and closes that stream.
 * Any failure is stored in _exception, which the stream returned by getInputStream checks on each
 * call, so the reading side sees a writer failure as an IOException.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.IOUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CSFileReaderThread extends Thread
{
  /**
   * When set, run shares this one context with the calling thread instead of creating a per-thread
   * one; being static, it affects every instance.
   */
  private static Context CROSS_THREAD_CONTEXT_FOR_UNIT_TEST = null;

  private blackboard.platform.context.Context _context;
  private String _location;
  private InputStream _is;
  private OutputStream _os;
  /**
   * Set on the reader thread when writing fails and read by the wrapper on the consuming thread;
   * stays null on success.
   */
  private Exception _exception;
  /**
   * Captured in the constructor on the creating thread, because run executes on a different thread
   * whose context may not carry the same security manager.
   */
  private boolean _needAdmin;

  /**
   * Wrapper class that will throw an exception if the read thread fails
   */
  private class InputStreamWrapper extends InputStream
  {
    private InputStream _wrappedis;

    private CSFileReaderThread _thread;

    /**
     * Turns a failure recorded by the writer thread into an IOException on the reading side,
     * keeping the original exception as its cause.
     */
    private void throwIfNeeded() throws IOException
    {
      if(_thread._exception != null)
      {
        throw new IOException(_thread._exception);
      }
    }

    public InputStreamWrapper(InputStream input, CSFileReaderThread csFileReaderThread)
    {
      _wrappedis = input;
      _thread = csFileReaderThread;
    }

    public int read() throws IOException
    {
      throwIfNeeded();
      return _wrappedis.read();
    }

    public int hashCode()
    {
      return _wrappedis.hashCode();
    }

    public int read(byte[] b) throws IOException
    {
      throwIfNeeded();
      return _wrappedis.read(b);
    }

    public boolean equals(Object obj)
    {
      return _wrappedis.equals(obj);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      throwIfNeeded();
      return _wrappedis.read(b, off, len);
    }

    public long skip(long n) throws IOException
    {
      throwIfNeeded();
      return _wrappedis.skip(n);
    }

    public String toString()
    {
      return _wrappedis.toString();
    }

    public int available() throws IOException
    {
      throwIfNeeded();
      return _wrappedis.available();
    }

    /**
     * Rethrows any failure already recorded, then closes the pipe and joins the writer, so a
     * failure that happened after the last read is still reported; an interrupt while joining is
     * only logged.
     */
    public void close() throws IOException
    {
      throwIfNeeded();
      _wrappedis.close();
      try
      {
        _thread.join();
        throwIfNeeded();
      }
      catch (InterruptedException e)
      {
        LogServiceFactory.getInstance().logError("Failed waiting for reader thread to complete", e);
      }
    }

    public synchronized void mark(int readlimit)
    {
      _wrappedis.mark(readlimit);
    }

    public synchronized void reset() throws IOException
    {
      throwIfNeeded();
      _wrappedis.reset();
    }

    public boolean markSupported()
    {
      return _wrappedis.markSupported();
    }
  }

  public CSFileReaderThread(blackboard.platform.context.Context context, String location, InputStream input, OutputStream output) throws BridelinException
  {
    _context = context;
    _location = location;
    // Wrapped here so getInputStream hands out the checking wrapper rather than the raw stream.
    _is = new InputStreamWrapper(input, this);
    _os = output;

    // is the current user needing admin privileges
    Context ctx = BridelinContextUtil.getContext();
    _needAdmin = BridelinContextUtil.isAdminSecurityManager(ctx);
    // The Bridelin context is only needed to read the flag, so it is released straight away.
    BridelinContextUtil.releaseContext(ctx);
  }

  public void run()
  {
    // Runs on the new thread: its own platform context receives the user of the context passed to
    // the constructor, so the document manager call below acts as that user.
    ContextImpl context = (ContextImpl)ContextManagerFactory.getInstance().getContext();
    User user = _context.getUser();
    context.setUser(user);

    Context ctx = getBridelinContext(user);

    try
    {
      // Elevation is applied only when the creating thread had it.
      if (_needAdmin)
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
      }

      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().writeToLocalOutputStream(_location, _os);
    }
    catch (FileSystemException e)
    {
      LogServiceFactory.getInstance().logError("Failed writing file", e);
      _exception = e;
    }
    catch (Exception e)
    {
      // Any exception, not only a file-system one, is logged and stored so the reading side can
      // raise it.
      LogServiceFactory.getInstance().logError("Failed writing file", e);
      _exception = e;
    }
    finally
    {
      // Closing the output ends the pipe, so the reader reaches end of stream after the data or
      // after a failure; this happens even when writing fails.
      IOUtil.silentClose(_os);
      BridelinContextUtil.releaseContext(ctx);

      if (_needAdmin)
      {
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    }
  }

  /**
   * Gets a context for loading the API stuff.  If we're in a unit test,
   * we share the context with the main thread, otherwise we create one
   * for this thread.
   */
  private Context getBridelinContext(User user)
  {
    if (CROSS_THREAD_CONTEXT_FOR_UNIT_TEST != null)
    {
      // The shared context is cached with this thread's user before it is returned.
      BridelinContextUtil.cacheContext(CROSS_THREAD_CONTEXT_FOR_UNIT_TEST, user);

      return CROSS_THREAD_CONTEXT_FOR_UNIT_TEST;
    }
    else
    {
      return BridelinContextUtil.getContext();
    }
  }

  public InputStream getInputStream()
  {
    return _is;
  }

  /**
   * Only to be used from unit tests.
   */
  public static void setCrossThreadContextForUnitTests(Context context)
  {
    CROSS_THREAD_CONTEXT_FOR_UNIT_TEST = context;
  }
}
