/*
 * Stand-in of the course-management server's object serializer: Java serialization, as Base64 text
 * (used for the arguments of queued tasks).
 */
package blackboard.util;

import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class ObjectSerializer
{
  public static String serializeObject(Object obj) throws PersistenceException
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(obj);
      out.close();
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    catch (IOException e)
    {
      throw new PersistenceException("Cannot serialize " + obj, e);
    }
  }

  public static Object deSerializeObject(String text) throws PersistenceException
  {
    if (text == null)
    {
      return null;
    }
    try
    {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
      try
      {
        return in.readObject();
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException | ClassNotFoundException | IllegalArgumentException e)
    {
      throw new PersistenceException("Cannot deserialize the stored object", e);
    }
  }
}
