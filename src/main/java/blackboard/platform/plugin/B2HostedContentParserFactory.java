/*
 * Connects the storage server's content-parser lookup to plug-in extensions held in the extension
 * registry. registerFactory runs first: it gathers the union of MIME types that the registered
 * extensions can parse, then records this factory under its class name with those types, replacing
 * any earlier record. After that, getContentParser is called for each file. It asks the registry
 * for the extensions again, picks the first one that lists the file's MIME type and delegates
 * parser creation to it. Nothing is cached between calls.
 */
package blackboard.platform.plugin;

import blackboard.platform.extension.B2HostedContentParserFactoryExtension;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.search.content.parsers.ContentParser;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactoryBase;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactoryManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ContentParserFactory that looks up ContentParserFactories using the Blackboard extension registry. 
 * In turn a ContentParser instance will be returned by the extension matching the file's mime type.
 * 
 */
public class B2HostedContentParserFactory extends ContentParserFactoryBase
{
  protected static final String EXTENSION_POINT = "blackboard.bridelin.b2HostedContentParser";

  public ContentParser getContentParser(FileSystemFile file)
  {
    try
    {
      B2HostedContentParserFactoryExtension extension = findByMimeType(file.getFileMimeType());
      // No extension claims this MIME type, so the caller gets null rather than an exception.
      if (null == extension)
        return null;
      return extension.getContentParser(file);
    }
    catch (BridelinException e)
    {
      // A BridelinException from the lookup or from the chosen extension is logged and treated the
      // same as no match.
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return null;
    }
  }

  protected String[] getExtensionMimeTypes()
  {
    Set<String> mimeTypes = new HashSet<String>();
    for (B2HostedContentParserFactoryExtension extension : getExtensions())
    {
      // The HashSet merges duplicates: extensions listing {text/plain, text/html} and {text/html}
      // give two types, in no fixed order.
      mimeTypes.addAll(Arrays.asList(extension.getParsableMimeTypes()));
    }
    return mimeTypes.toArray(new String[mimeTypes.size()]);
  }

  protected B2HostedContentParserFactoryExtension findByMimeType(String mimeType)
  {
    for (B2HostedContentParserFactoryExtension extension : getExtensions())
    {
      List<String> mimeTypes = Arrays.asList(extension.getParsableMimeTypes());
      // Exact, case-sensitive string match; if several extensions list the type, the first in
      // registry order wins.
      if (mimeTypes.contains(mimeType))
      {
        return extension;
      }
    }
    return null;
  }

  /**
   * Return the list of available extensions
   * 
   * @return the registered extensions for this extension point
   */
  private Collection<B2HostedContentParserFactoryExtension> getExtensions()
  {
    // find the available Blackboard extensions for this extension point
    Collection<B2HostedContentParserFactoryExtension> extensions =
        ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT, false);
    return extensions;
  }

  public static void registerFactory() throws BridelinException
  {
    B2HostedContentParserFactory factory = new B2HostedContentParserFactory();
    // The types are read once here, so extensions added to the registry later are not advertised
    // until this runs again.
    String[] extensionMimeTypes = factory.getExtensionMimeTypes();
    Context ctx = null;
    try
    {
      ctx = AdminUtil.getContextForAdmin(B2HostedContentParserFactory.class.getSimpleName() + ".registerContentParserExtension");
      // remove any previously registered instance of this factory
      String factoryClassName = factory.getClass().getName();
      ContentParserFactoryBase oldParser = ContentParserFactoryManager.findByClassName(factoryClassName, ctx);
      if (null != oldParser)
      {
        // Deleting first keeps a single record for this class name when registration is repeated.
        ContentParserFactoryManager.deleteContentParserFactory(oldParser, ctx);
      }

      ContentParserFactoryManager.createContentParserFactory(factory.getClass().getSimpleName(), factoryClassName, new String[0], extensionMimeTypes, ctx);
      ctx.commitContext();
      // Clearing ctx tells the finally block that the commit succeeded, so it must not roll back.
      ctx = null;
    }
    catch (BridelinException xe)
    {
      // Rethrown as is, so the generic handler below does not wrap it.
      throw xe;
    }
    catch (Exception e)
    {
      throw new StorageServerException("Exception occured while creating text parsers", e, ctx);
    }
    finally
    {
      try
      {
        if (ctx != null)
        {
          ctx.rollbackContext();
        }
      }
      catch (Exception exc)
      {
        String msg = "Exception occured while rolling back Bridelin context during text parser creation";
        // Rollback errors are only logged, so they cannot hide the exception already propagating.
        LogServiceFactory.getInstance().logError(msg, exc);
      }
    }
  }

}
