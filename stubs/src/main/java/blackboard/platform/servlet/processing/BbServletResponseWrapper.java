/*
 * Stand-in of the course-management server's capturing response wrapper: what is written to it is kept
 * and returned by getContents().
 */
package blackboard.platform.servlet.processing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class BbServletResponseWrapper extends HttpServletResponseWrapper
{
  private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
  private PrintWriter _writer;
  private ServletOutputStream _stream;

  public BbServletResponseWrapper(HttpServletResponse response)
  {
    super(response);
  }

  @Override
  public PrintWriter getWriter() throws IOException
  {
    if (_writer == null)
    {
      _writer = new PrintWriter(new OutputStreamWriter(_buffer, getEncoding()));
    }
    return _writer;
  }

  @Override
  public ServletOutputStream getOutputStream() throws IOException
  {
    if (_stream == null)
    {
      _stream = new ServletOutputStream()
      {
        @Override
        public void write(int b)
        {
          _buffer.write(b);
        }
      };
    }
    return _stream;
  }

  public String getContents()
  {
    if (_writer != null)
    {
      _writer.flush();
    }
    try
    {
      return _buffer.toString(getEncoding());
    }
    catch (UnsupportedEncodingException e)
    {
      return _buffer.toString();
    }
  }

  private String getEncoding()
  {
    String enc = getCharacterEncoding();
    return enc == null ? "UTF-8" : enc;
  }
}
