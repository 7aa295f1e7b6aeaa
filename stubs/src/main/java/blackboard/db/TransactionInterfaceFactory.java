/*
 * Stand-in of the course-management server's transaction proxy factory: each call of a method marked
 * @Transaction runs in one database transaction (joining one already running on the thread).
 */
package blackboard.db;

import blackboard.base.NestedRuntimeException;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

public class TransactionInterfaceFactory
{
  public static Object getInstance(Class<?> iface, final Object impl)
  {
    return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, new InvocationHandler()
    {
      public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
      {
        if (!method.isAnnotationPresent(Transaction.class))
        {
          return call(impl, method, args);
        }
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        try
        {
          ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(method.getName())
          {
            public void run(Connection con) throws PersistenceException, ValidationException
            {
              try
              {
                result[0] = call(impl, method, args);
              }
              catch (PersistenceException e)
              {
                throw e;
              }
              catch (ValidationException e)
              {
                throw e;
              }
              catch (RuntimeException e)
              {
                throw e;
              }
              catch (Error e)
              {
                throw e;
              }
              catch (Throwable t)
              {
                // another checked exception: roll back, then rethrow it to the caller below
                failure[0] = t;
                throw new NestedRuntimeException(t);
              }
            }
          });
        }
        catch (NestedRuntimeException e)
        {
          if (failure[0] != null && e.getCause() == failure[0])
          {
            throw failure[0];
          }
          throw e;
        }
        return result[0];
      }
    });
  }

  private static Object call(Object impl, Method method, Object[] args) throws Throwable
  {
    try
    {
      return method.invoke(impl, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }
}
