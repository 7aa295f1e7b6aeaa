/*
 * Stores and retrieves private files and folders for each course in a storage file system. Most
 * paths have the form getTLDName() + "/courses/" + course id + a relative path, which
 * getCourseLocation builds. Methods that touch storage first get a Context and override the
 * security manager so private entries are visible. In finally they release the context and then
 * restore the security manager. findOrCreateRootDirectory creates missing ancestors one level at a
 * time, so create, copy and move calls can target deep paths that do not exist yet. HTTP document
 * and WebDAV requests are wrapped so the WebDAV logic sees the full course path under
 * "/bbcswebdav".
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.platform.contentsystem.data.ContentSystemFolder;
import blackboard.cms.platform.contentsystem.data.PagedDirectoryList;
import blackboard.cms.platform.contentsystem.data.PrivateDataHandler;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.webdav.util.WebdavRequestUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webdav.api.WebdavRequest;
import com.bridelin.webdav.api.WebdavStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides methods for retrieving private ContentSystem Data.
 */
public class PrivateDocumentManagerImpl extends ResourceLoader implements PrivateDocumentManager
{
  /**
   * Path segment between the top-level name and the course id, so a course root is <top-level
   * name>/courses/<courseId>.
   */
  private static final String COURSE_STUB = "/courses";
  /**
   * Works recursively. It looks up the location and, if nothing is there, first ensures the parent
   * exists, then creates the base name inside it with owner "NO_USER@PUBLIC". For example, if
   * "/t/courses/C1" exists and "/t/courses/C1/a" does not, one directory "a" is created. Recursion
   * stops at the first ancestor that is found. Any failure, including a cast error when a file
   * sits at the path, is wrapped in PersistenceException.
   */
  public FileSystemDirectory findOrCreateRootDirectory(String location, Context context) throws PersistenceException
  {
    try
    {
      // A null result means nothing exists at this path yet, which triggers creation below.
      FileSystemDirectory fsd = (FileSystemDirectory)FileSystem.findEntry(BridelinContextUtil.getVirtualServer(), location, false, context);
      if(fsd != null)
      {
        return fsd;
      }
      String parent = FileSystemUtil.getParentFullName(location);
      fsd = findOrCreateRootDirectory(parent, context);
      CreateDirectoryData l_dirData = new CreateDirectoryData(BridelinContextUtil.getVirtualServer(),
          fsd.getName(), FileSystemUtil.getBaseName(location), "NO_USER@PUBLIC");
      l_dirData.setQuota(-1);
      fsd = FileSystem.createDirectory(l_dirData, context);
      return fsd;
    }
    catch(Exception exc) { throw new PersistenceException("root directory creation failed", exc); }
  }
 
  /**
   * Ensures <top-level name>/courses exists, then the course's own directory, and returns the
   * course directory. This is why every course-scoped create or load also creates the course root
   * on demand.
   */
  private FileSystemDirectory findOrCreateRootDirectory(Course crs, Context context) throws PersistenceException
  {
    StringBuilder sb = new StringBuilder();
    try
    {
      sb.append(BridelinData.Internal.getTLDName());
      sb.append(COURSE_STUB);
      findOrCreateRootDirectory(sb.toString(), context);
      sb.append("/");
      sb.append(crs.getCourseId());
      return findOrCreateRootDirectory(sb.toString(), context);
    }
    catch(PersistenceException pe)
    {
      // Rethrown unchanged so an error from the recursive helper is not wrapped twice; other
      // exceptions, such as from getTLDName or getCourseId, are wrapped below.
      throw pe;
    }
    catch(Exception exc) { throw new PersistenceException("root directory creation failed", exc); }
  }

  public ResourceFile createFile(Course crs, String name, InputStream stream,
      IDocumentManager.DuplicateFileHandling condition, Id linkParentId) throws KeyNotFoundException, PersistenceException
  {
    // A null child location puts the file directly in the course root.
    return createFile(crs, null, name, stream, condition, linkParentId);
  }

  @Override
  public ResourceFile createFile(Course crs, String childLocation, String name, InputStream stream,
      IDocumentManager.DuplicateFileHandling condition, Id linkParentId) throws KeyNotFoundException, PersistenceException
  {
    // Each call gets its own context, which the finally block below releases.
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The override must happen before the first lookup, otherwise private course folders cannot
      // be found or created.
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory fsd = findOrCreateRootDirectory(crs, ctx);
      StringBuilder sb = new StringBuilder();
      sb.append(fsd.getName());
      // A slash is added only when the child lacks one, e.g. course root "/t/courses/C1" plus
      // "docs" gives "/t/courses/C1/docs", and "/docs" gives the same result.
      if(StringUtil.notEmpty(childLocation))
      {
        if(!childLocation.startsWith("/"))
        {
          sb.append("/");
        }
        sb.append(childLocation);
      }
      // Creates the child folder chain so the document manager never gets a missing parent folder.
      findOrCreateRootDirectory(sb.toString(), ctx);
      ResourceFile resource = ContentSystemServiceFactory.getInstance().getDocumentManager().createFile(sb.toString(), name, stream, condition);
      // Only a valid primary-key id registers a link; copyFileToPrivate passes null, which skips
      // this step.
      if(Id.isValidPkId(linkParentId))
      {
        ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerResourceLink(crs.getId(), linkParentId, resource.getPermanentId(), ICSResourceLink.StorageType.PRIVATE);
      }
      return getProxyInstance(ResourceFile.class, resource);
    }
    finally
    {
      // Context release comes before the security manager is restored; every finally block in this
      // class keeps this order.
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Returns the existing folder when it is already present, since findOrCreateRootDirectory only
   * creates missing levels. An empty or null child returns the course root itself.
   */
  public ResourceFolder createFolder(Course crs, String child) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory fsd = findOrCreateRootDirectory(crs, ctx);
      StringBuilder sb = new StringBuilder();
      sb.append(fsd.getName());
      if(StringUtil.notEmpty(child))
      {
        if(!child.startsWith("/"))
        {
          sb.append("/");
        }
        sb.append(child);
      }
      fsd = findOrCreateRootDirectory(sb.toString(), ctx);
      return getProxyInstance(ResourceFolder.class, new ContentSystemFolder(fsd));
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
   
  }

  /**
   * The location must not be null, because startsWith is called on it without a check. The course
   * root is still created if missing, even though only a load is done.
   */
  public ResourceFile loadFile(Course crs, String location) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory fsd = findOrCreateRootDirectory(crs, ctx);
      StringBuilder sb = new StringBuilder(fsd.getName());

      if(!location.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(location);

      // The loaded file is wrapped in the same proxy used for created files.
      return getProxyInstance(ResourceFile.class, ContentSystemServiceFactory.getInstance().getDocumentManager().loadFile(sb.toString()));
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  @Override
  public ResourceFolder loadFolder(Course crs, String child) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory fsd = findOrCreateRootDirectory(crs, ctx);
      StringBuilder sb = new StringBuilder(fsd.getName());

      // Unlike createFolder, an empty child is not special-cased, so "" resolves to "<course
      // root>/".
      if(!child.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(child);

      return getProxyInstance(ResourceFolder.class, ContentSystemServiceFactory.getInstance().getDocumentManager().loadFolder(sb.toString()));
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  public Resource loadResource(Course crs, String child) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      FileSystemDirectory fsd = findOrCreateRootDirectory(crs, ctx);
      StringBuilder sb = new StringBuilder(fsd.getName());

      if(!child.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(child);

      // getDocument returns an entry even when nothing is stored at the path, so validity is
      // checked explicitly below.
      Resource res = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(sb.toString());
      if(!res.isValidEntry())
      {
        // The message carries the full storage path, which helps when the relative child was built
        // wrongly.
        throw new KeyNotFoundException("Could not load:" + sb.toString());
      }
      return getProxyInstance(Resource.class, res);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Builds the course path by hand instead of calling findOrCreateRootDirectory, so removal never
   * creates the course root as a side effect.
   */
  public void removeResource(Course crs, String child) throws KeyNotFoundException, PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      StringBuilder sb = new StringBuilder();
      sb.append(BridelinData.Internal.getTLDName());
      sb.append(COURSE_STUB);
      sb.append("/");
      sb.append(crs.getCourseId());

      if(!child.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(child);

      ContentSystemServiceFactory.getInstance().getDocumentManager().remove(sb.toString());
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Checks existence without getting a context or overriding the security manager. It only builds
   * the full path and delegates to the single-argument resourceExists.
   */
  public boolean resourceExists(Course crs, String location) throws PersistenceException
  {
    StringBuilder sb = new StringBuilder();
    sb.append(BridelinData.Internal.getTLDName());
      sb.append(COURSE_STUB);
    sb.append("/");
    sb.append(crs.getCourseId());
    if(!location.startsWith("/"))
    {
      sb.append("/");
    }
    sb.append(location);
    String resourcePath = sb.toString();
    return resourceExists(resourcePath);
  }
  
  /**
   * The location is relative to <top-level name>/courses, so it must start with the course id,
   * e.g. "C1/a.txt" checks "<top-level name>/courses/C1/a.txt".
   */
  public boolean courseResourceExists(String location) throws PersistenceException
  {
    StringBuilder sb = new StringBuilder();
    sb.append(BridelinData.Internal.getTLDName());
      sb.append(COURSE_STUB);
    if(!location.startsWith("/"))
    {
      sb.append("/");
    }
    sb.append(location);
    String resourcePath = sb.toString();
    return resourceExists(resourcePath);
  }
  

  /**
   * Same path as the course root created by findOrCreateRootDirectory(Course, Context), with no
   * trailing slash.
   */
  public String getCourseLocation(Course crs)
  {
    return getCourseLocation(crs.getCourseId());
  }
  
  public String getCourseLocation(String courseId)
  {
    // No trailing slash is added; callers append "/" before relative paths themselves.
    StringBuilder sb = new StringBuilder();
    sb.append(BridelinData.Internal.getTLDName());
    sb.append(COURSE_STUB);
    sb.append("/");
    sb.append(courseId);
    return sb.toString();
  }
  
  /**
   * Copies the whole subtree at <source course>/<location> into the same relative location in the
   * target course, a page at a time. If the source entry is missing, the method returns without
   * doing anything.
   */
  public void copyResources(Course src, Course tgt, String location) throws PersistenceException
  {
    Context ctx  = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      //Retrieve the FileSystem Directory located at "<course location>/<location>"
      StringBuilder sb = new StringBuilder();
      sb.append(getCourseLocation(src));
      if(!location.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(location);
      String srcCourseDir = sb.toString();
      
      // If the entry exists but is a file, the cast to FileSystemDirectory below fails and is
      // reported as a PersistenceException.
      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), srcCourseDir, false, ctx);
      if(fse == null)
      {
        return;
      }
      //Create destination path if it isn't already present
      sb = new StringBuilder(getCourseLocation(tgt));
      if(!location.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(location);
      String destCourseDir = sb.toString();
      // The destination root is created up front so even an empty source folder is mirrored.
      findOrCreateRootDirectory(destCourseDir, ctx);
      
      //Loop through children and execute CopyToLocal        
      int commitSize = Parameters.getTransactionChangedEntryLimit();
      
      // if we can't retrieve Transaction Limit parameter, default to 5K
      if (commitSize < 0)
      {
          commitSize = 5000;
      }      
      int startPos = 0;
      // Sorting by full path ascending lists a folder before anything inside it, since "/a" sorts
      // before "/a/b". Infinite depth returns every descendant, not only direct children.
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory)fse, PagedDirectoryList.SortColumn.FullPath.toString(),  
                                                               SortOrder.ASCENDING, SearchDepth.INFINITY);
      List<FileSystemEntry> children = null;
      boolean hasMoreResultsToProcess = true;
      do
      {
      // Requests rows startPos through startPos+commitSize-1, e.g. 0 to 4999, then 5000 to 9999
      // with the 5000 default.
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(startPos, startPos + commitSize - 1, null, ctx);
      children = results.getResultEntries();
    
      if(children != null)
      {
        for(FileSystemEntry childEntry : children)
        {
          //Create directory structure:  if child is a directory, create the folder.  If child is a file, target the parent directory
          if(childEntry instanceof FileSystemDirectory)
          {
            // Maps a source path to the target by replacing the first match of the source prefix.
            // For example, "/t/courses/A/x/sub" becomes "/t/courses/B/x/sub". Pattern.quote and
            // Matcher.quoteReplacement make both sides literal, so characters like "." or "$" in
            // course ids are not treated as regex.
            String destChildFolder = childEntry.getName().replaceFirst(Pattern.quote(srcCourseDir), Matcher.quoteReplacement(destCourseDir));
            findOrCreateRootDirectory(destChildFolder, ctx);
          }  
          else if(childEntry instanceof FileSystemFile)
          {
            // A file's parent folder is mapped the same way and created first, then the file is
            // copied into it under its own base name.
            String destChildFolder = FileSystemUtil.getParentFullName(childEntry.getName()).replaceFirst(Pattern.quote(srcCourseDir), Matcher.quoteReplacement(destCourseDir));
            findOrCreateRootDirectory(destChildFolder, ctx);
            childEntry.copyToLocal(-1, BridelinContextUtil.getVirtualServer(), destChildFolder,
                                   FileSystemUtil.getBaseName(childEntry.getName()), "NO_USER@PUBLIC", true);
          }
        }
        // Commits after each page so work already copied is kept even if a later page fails.
        ctx.commitContext();
        // A short page with no further results ends the loop. Otherwise the start moves one page
        // ahead. The loop condition also stops on a null or empty page.
        if (children.size() < commitSize && !results.doMoreResultsExist())
        {
          hasMoreResultsToProcess = false;
        }
        else
        {
          // more entries may remain, so advance to the next page
          startPos += commitSize;
        }
      }
      }while (CollectionUtils.notEmpty(children) && hasMoreResultsToProcess);
      
    }
    catch(Exception exc)
    {
      // Failures from lookup, folder creation, copying or commit all surface as this one exception
      // type.
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    
  }
  
  /**
   * Copies a single course resource or folder.
   * srcPath and tgtPath are relative to the source and target course locations.
   */
  public void copyResources(Course src, Course tgt, String srcPath, String tgtPath) throws PersistenceException
  {
    // Copies one entry, file or folder, and may rename it; a missing source returns without doing
    // anything.
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      //Retrieve the FileSystem entry located at "<course location>/<srcPath>"
      StringBuilder sb = new StringBuilder();
      sb.append(getCourseLocation(src));
      if(!srcPath.startsWith("/"))
      {
        sb.append("/");
      }
      sb.append(srcPath);
      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), sb.toString(), false, ctx);
      if(fse == null)
      {
        return;
      }
      //Create destination path if it isn't already present
      String[] loc = FileSystemUtil.parseName(tgtPath);
      sb = new StringBuilder(getCourseLocation(tgt));
      for(int pos=0;pos < (loc.length - 1);pos++)
      {
        sb.append("/");
        sb.append(loc[pos]);
      }
      // The destination folder chain is created before copying, because copyToLocal writes into an
      // existing folder.
      findOrCreateRootDirectory(sb.toString(), ctx);
      fse.copyToLocal(-1, BridelinContextUtil.getVirtualServer(), sb.toString(), loc[loc.length -1],
          "NO_USER@PUBLIC", true);
    }
    catch(Exception exc)
    {
      // Logs both course ids and both paths before rethrowing, because the wrapped exception alone
      // does not show which copy failed.
      LogServiceFactory.getInstance()
          .logError("Failure during AsynchronousDirectoryClone. Parameters passed to copyResources = " + " Source Course ID "
              + src.getCourseId() + ", Target Course ID " + tgt.getCourseId() + ", srcPath " + srcPath + ", tgtPath " + tgtPath , exc);

      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    
  }
  
  /**
   * Serves a course document. If the path holds "#", it first tries the same path with "_" in
   * place of "#". Any error during that check is logged, and the request is then served unchanged.
   */
  public void dispatchDocument(HttpServletRequest request, HttpServletResponse response, ServletContext svltCtx) throws IOException
  { 
    try 
    {
      // In some cases document does not exist, yet user tries to access it by appending # to the document name.  
      // Add an underscore in place of the # and see if the document is available.
      String path = request.getPathInfo();
      if (path.contains("#") && path.contains("courses"))
      {
        // Parse for the location following the course ID
        String regexFindCourseId = "/courses/[0-9]+/(.+)";
        Pattern pattern = Pattern.compile(regexFindCourseId);
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) 
        {
          // Check that the document is not already available.
          String location = matcher.group(1);
          if (!courseResourceExists(location))
          {
            // Add the underscore and dispatch again.
            path = path.replace('#', '_');
            svltCtx.getRequestDispatcher("/" + path).forward(request, response);
            // Returns right after forwarding so doDispatchDocument does not write a second
            // response.
            return;
          }

        }
      }
    } catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Cannot determine if file exists, so trying to serve it as is", e);
    }
    doDispatchDocument(request, response, svltCtx);
  }
  
  /**
   * Handles a GET through the WebDAV logic. The request is wrapped, a context is built with
   * "/bbcswebdav" as prefix, and a content-disposition header is added when the URI maps to a
   * resource. The status is then sent. Any failure becomes HTTP 500 and a debug log entry.
   */
  private void doDispatchDocument(HttpServletRequest req, HttpServletResponse res, ServletContext svltCtx) throws IOException
  {
    Properties l_headers = new Properties();
    WebdavStatus l_return = null;

    HTTPContext ctx = null;

    // Wrapping happens before context creation so the context sees the rewritten path info and
    // URI, not the raw servlet values.
    req = new WebDavRequestWrapper(req);
    try
    {
      ctx = com.bridelin.security.api.ContextFactory.create(req, res, l_headers, "/bbcswebdav", "/bbcswebdav");      
        
      //Override security manager for searching private entries
      BridelinContextUtil.overrideSecurityManager(ctx);
      
      // Uses the wrapped URI, so the URL is parsed from the full course path.
      ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(req.getRequestURI());
      if(url != null)
      {
        WebdavRequestUtil.getInstance().addContentDispositionHeaderIfNeeded(req, res, url);
      }
        
      WebdavRequest l_wdReq = WebdavLogic.createWebdavRequest(ctx, svltCtx);

      // Runs the GET together with its commit; the returned status writes the response when sent.
      l_return = WebdavLogic.doGetWithCommit(ctx, l_wdReq, l_headers);
      l_return.send(ctx);
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("document dispatch failed", exc);
      res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    finally 
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  /**
   * Same request wrapping and context setup as document dispatch, but runs whatever HTTP method
   * the request carries through doWebdavMethod.
   */
  public void dispatchWebDAVOptions(HttpServletRequest req, HttpServletResponse res, ServletContext servletCtx) throws IOException  {
    
    Properties headers = new Properties();
    WebdavStatus result = null;

    HTTPContext ctx = null;

    // wrap the request so that webdav sees right path
    req = new WebDavRequestWrapper(req);
    
    try
    {
      ctx = com.bridelin.security.api.ContextFactory.create(req, res, headers, "/bbcswebdav","/bbcswebdav");
        
      //Override security manager for searching private entries
      BridelinContextUtil.overrideSecurityManager(ctx);
        
      WebdavRequest wdReq = WebdavLogic.createWebdavRequest(ctx, servletCtx);
      // The method name comes straight from the request, so a single entry point serves any WebDAV
      // verb routed here.
      result = WebdavLogic.doWebdavMethod(ctx, wdReq, req.getMethod(), headers);
      result.send(ctx);
    }
    catch(Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("dispatchWebDAVOptions failed", exc);
      res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    finally 
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Moves or renames an entry within one course. Both paths are relative to the course root, and
   * the entry moves into the parent of the target under the target's base name. For example,
   * "a/x.txt" to "b/y.txt" ends as "y.txt" in <course>/b. The target's parent folder is not
   * created here.
   */
  public void moveResources(Course crs, String src, String target) throws PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      StringBuilder origin = new StringBuilder();
      origin.append(getCourseLocation(crs));
      if(!src.startsWith("/"))
      {
        origin.append("/");
      }
      origin.append(src);
      
      StringBuilder newLocation = new StringBuilder();
      newLocation.append(getCourseLocation(crs));
      if(!target.startsWith("/"))
      {
        newLocation.append("/");
      }
      newLocation.append(target);
       
      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), origin.toString(), false, ctx);
      // A missing source is not an error; the method returns without moving anything.
      if(fse == null)
      {
        return;
      }

      fse.move(FileSystemUtil.getParentFullName(newLocation.toString()), FileSystemUtil.getBaseName(newLocation.toString()), true);
    }
    catch(Exception exc)
    {
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Exports a course entry to the local directory target through move() with delete set, so stored
   * entries are removed after their content is written locally.
   */
  public void moveResources(Course crs, String src, File target) throws PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      StringBuilder origin = new StringBuilder();
      origin.append(getCourseLocation(crs));
      if(!src.startsWith("/"))
      {
        origin.append("/");
      }
      origin.append(src);
      
      StringBuilder newLocation = new StringBuilder();
      newLocation.append(getCourseLocation(crs));
      if(!src.startsWith("/"))
      {
        newLocation.append("/");
      }
      newLocation.append(target);
       
      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), origin.toString(), false, ctx);
      if(fse == null)
      {
        return;
      }

      // The delete flag true means each stored entry is deleted once written to the local tree.
      move(crs, fse, target, true);
    }
    catch(Exception exc)
    {
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }

  }

  /**
   * Optionally exports the whole course tree to a local folder, keeping the stored copy, then
   * removes the course root. The export runs before the removal context is obtained, so a failed
   * export leaves stored data untouched.
   */
  public void purgeCourseResources(Course crs, File target) throws PersistenceException
  {
    StringBuilder sb = new StringBuilder();
    sb.append(BridelinData.Internal.getTLDName());
     sb.append(COURSE_STUB);
    sb.append("/");
    sb.append(crs.getCourseId());

    if(target != null)
    {
      copyToLocalResources(crs, null, target, false);
    }
    Context ctx = BridelinContextUtil.getContext();
       
    try 
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      ContentSystemServiceFactory.getInstance().getDocumentManager().remove(sb.toString()); 
    }
    catch(KeyNotFoundException knf)
    {
      // nothing to remove
    }
    catch(Exception exc)
    {
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }

  }

  /**
   * Writes the stored entry at <course>/<src> into the local directory target, mirroring its
   * layout. A null or empty src exports the entire course root. Stored entries are deleted only
   * when deleteSource is true.
   */
  public void copyToLocalResources(Course crs, String src, File target, boolean deleteSource) throws PersistenceException
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);

      StringBuilder origin = new StringBuilder();
      origin.append(getCourseLocation(crs));
      if(StringUtil.notEmpty(src))
      {
        if(!src.startsWith("/"))
        {
          origin.append("/");
        }
        origin.append(src);
      }

      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), origin.toString(), false, ctx);
      if(fse == null)
      {
        return;
      }

      move(crs, fse, target, deleteSource);
    }
    catch(Exception exc)
    {
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Imports a local file or directory into the course's private storage. Paths are taken relative
   * to baseDir. A source that does not exist returns without error, and any failure is wrapped in
   * PersistenceException.
   */
  public void copyToPrivateResources(Course course, File baseDir, File source) throws PersistenceException
  {
    if(!FileUtil.exists(source))
    {
      return;
    }
    try
    {
      if(source.isDirectory())
      {
        copyDirToPrivate(course, baseDir, source);
      }
      else
      {
        copyFileToPrivate(course, baseDir, source);
      }
    }
    catch(Exception exc)
    {
      throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
    }
   
  }

  /**
   * Only files are copied; folders appear in storage only as parents of files, so empty local
   * folders are not reproduced.
   */
  private void copyDirToPrivate(Course course, File baseDir, File source) throws Exception
  {
    String[] listing = FileUtil.getDeepDirectoryListing(source);
    for(String file : listing)
    {
      File myFile = new File(file);
      if(!myFile.isDirectory())
      {
        copyFileToPrivate(course, baseDir, myFile);
      }
    }
   
  }

  /**
   * Derives the storage folder by stripping baseDir, turning backslashes into slashes and removing
   * "/" plus the file name. For example, baseDir "/tmp/exp" and source "/tmp/exp/docs/a.pdf" give
   * "/docs". An existing file with the same name is replaced.
   */
  private void copyFileToPrivate(Course course, File baseDir, File source) throws Exception
  {
    StringBuilder childLocation = new StringBuilder(source.getAbsolutePath());
    StringUtil.replace(childLocation, baseDir.getAbsolutePath(), "");
    StringUtil.replace(childLocation, "\\", "/");
    StringUtil.replace(childLocation, "/"+source.getName(), "");
    
    FileInputStream is = new FileInputStream(source); 
    try
    {
      createFile(course, childLocation.toString(), source.getName(), is, IDocumentManager.DuplicateFileHandling.Replace, null);
    }
    finally
    {
      // Closes the stream whether or not createFile succeeds.
      IOUtil.silentClose(is);
    }
  }

  /**
   * Recursively writes a stored entry into the local directory tgt. Directories recurse into their
   * contents and, if delete is set, are deleted after all children. Any other entry is treated as
   * a file: its content is written to a local file and then optionally deleted.
   */
  private void move(Course crs, FileSystemEntry fse, File tgt, boolean delete) throws Exception
  {
    if(fse instanceof FileSystemDirectory)
    {
      FileSystemDirectory fsd = (FileSystemDirectory)fse;
      FileSystemEntry[] fseArray = fsd.getDirectoryContents(false, true);
      for(FileSystemEntry myEntry : fseArray)
      {
        move(crs, myEntry, tgt, delete);
      }
      if(delete)
      {
        fse.delete(true);
      }
      return;
    }
    else
    {
      // The path returned for the course id and entry name is resolved against tgt, so local files
      // keep their layout under the course.
      String link = LocationUtil.getRelativeLink(crs.getCourseId(), new File(fse.getName()));
      File tgtFile = new File(tgt, link);
      // Parent folders are created first because FileOutputStream fails if the folder is missing.
      FileUtilEx.mkdirs(tgtFile.getParentFile());

      FileSystemFile fsf = (FileSystemFile)fse;
      FileOutputStream os = new FileOutputStream(tgtFile);
      try
      {
        // If writing throws, the stream is still closed and the delete below is skipped, so the
        // stored file survives a failed export.
        fsf.getFileContent(os);
      }
      finally
      {
        IOUtil.silentClose(os);
      }
      if(delete)
      {
        fse.delete(true);
      }
    }
  }

  /**
   * Returns a dynamic proxy that implements only interf, so callers see just that interface. Every
   * call goes through a PrivateDataHandler holding obj, and the proxy uses obj's class loader.
   */
  @Override
  protected <T extends Resource> T getProxyInstance(Class<T> interf, T obj)
  {
    return (T) Proxy.newProxyInstance(
        obj.getClass().getClassLoader(), new Class[] {interf}, new PrivateDataHandler(obj));
  }
  
  /**
   * Wraps an HttpServletRequest for WebDAV Context creation
   */
  private class WebDavRequestWrapper extends HttpServletRequestWrapper
  {
    /**
     * Path info rewritten once in the constructor and returned by every later getPathInfo call.
     */
    private final String _pathInfo;
    
    /**
     * Rewrites the path info in one of three ways. With a course in the current context, the text
     * after the first occurrence of the course id is appended to the course location:
     * "/C1/docs/a.pdf" with id "C1" becomes "<top-level name>/courses/C1/docs/a.pdf". Without a
     * course, everything before the top-level name is dropped when that name appears. Otherwise
     * the path is kept as is.
     */
    public WebDavRequestWrapper(HttpServletRequest req) 
    {
      super(req);
      
      Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
      String pathInfo = getPathInfo(req);
      if (crs != null)
      {
        // Rewrite our path info with the fully qualified course location.
        // Find the relative course path to replace the cms prefix
        // <course_identifier>/path/to/file
        int pos = pathInfo.indexOf(crs.getCourseId());
        String location = pathInfo.substring(pos + crs.getCourseId().length());
        StringBuilder sb = new StringBuilder(getCourseLocation(crs));        
        sb.append(location);
        _pathInfo = sb.toString();
      }
      // There is no course here but we may still need to manipulate the path
      else if (pathInfo.indexOf(BridelinData.Internal.getTLDName()) >= 0)
      {
          int pos = pathInfo.indexOf(BridelinData.Internal.getTLDName());
          _pathInfo = pathInfo.substring(pos);
      }
      else 
      {
          _pathInfo = pathInfo;
      }
    }
    
    /**
     * When an "uploaded_filename" parameter is present, it replaces the last path segment. For
     * example, "/C1/docs/tmp1" with "a.pdf" becomes "/C1/docs/a.pdf". A path with no slash gets
     * "/" plus the name appended.
     */
    private String getPathInfo(HttpServletRequest req) {
        String pathInfo = req.getPathInfo();
        String uploadedFilename = req.getParameter("uploaded_filename");
        if (StringUtil.notEmpty(uploadedFilename)) {            
            int idx = pathInfo.lastIndexOf("/");

            if (idx >= 0) 
            {
                String path = pathInfo.substring(0, idx + 1);                
                return path + uploadedFilename;
            }
            return pathInfo + "/" + uploadedFilename;
        }
        return pathInfo;
    }
    
    @Override
    public String getPathInfo()
    {
      return _pathInfo;
    }
    
    /**
     * Matches the "/bbcswebdav" prefix passed to ContextFactory.create, with the rewritten path
     * URL-encoded after it.
     */
    @Override
    public String getRequestURI()
    {
      StringBuilder sb = new StringBuilder("/bbcswebdav");
      sb.append(BridelinUtil.urlEncode(_pathInfo));
      return sb.toString();
    }
    
    /**
     * Built from the rewritten URI only, so it has no scheme, host or port.
     */
    public StringBuffer getRequestURL()
    {
      if(getRequestURI() == null)
      {
        return null;
      }
      return new StringBuffer(getRequestURI());
    }
    
  }

  /**
   * Loads a folder by full storage path, but only under <top-level name>/courses. Any other path
   * returns null instead of throwing. The check is a plain prefix test.
   */
  public ResourceFolder loadFolder(String srcDir) throws KeyNotFoundException, PersistenceException
  {
    String root = BridelinData.Internal.getTLDName()+COURSE_STUB;
    
    if(srcDir.startsWith(root))
    {
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
        return getProxyInstance(ResourceFolder.class, ContentSystemServiceFactory.getInstance().getDocumentManager().loadFolder(srcDir));
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    }
    return null;
  }

  /**
   * Copies an entry into the folder tgt, keeping its base name, when both paths lie under the
   * courses root. For example, "<root>/A/x.pdf" to "<root>/B/docs" gives "<root>/B/docs/x.pdf". If
   * either path is outside the root, or the source is missing, nothing happens.
   */
  public void copy(String src, String tgt) throws PersistenceException
  {
    String root = BridelinData.Internal.getTLDName()+COURSE_STUB;
    
    if(src.startsWith(root) && tgt.startsWith(root))
    {
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
        // Find the source entry and execute CopyToLocal
        FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), src, false, ctx);
        if(fse == null)
        {
          return;
        }
        
        //Create destination path if it isn't already present
        findOrCreateRootDirectory(tgt, ctx);
        fse.copyToLocal(-1, BridelinContextUtil.getVirtualServer(), tgt,
        FileSystemUtil.getBaseName(fse.getName()), "NO_USER@PUBLIC", true);
      }
      catch(Exception exc)
      {
        throw new PersistenceException("Could not execute FileSystem.findEntry", exc);
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    }
   
  }

  /**
   * Delegates to the document manager in both branches. The security override applies only when
   * the target folder is under the courses root, so other targets are written with the caller's
   * normal permissions. FileSystemException passes through unwrapped.
   */
  @Override
  public List<String> writeToContentSystem(File srcFile, String targetCSFolder, String fileName, IDocumentManager.DuplicateFileHandling rename) throws FileSystemException
  {
    String root = BridelinData.Internal.getTLDName()+COURSE_STUB;
    DocumentManagerEx documentManagerImpl = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    if(targetCSFolder.startsWith(root))
    {
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
        return documentManagerImpl.writeToContentSystem(srcFile, targetCSFolder, fileName, rename);
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    }
    else
    {
      return documentManagerImpl.writeToContentSystem(srcFile, targetCSFolder, fileName, rename);
    }
  }
}
