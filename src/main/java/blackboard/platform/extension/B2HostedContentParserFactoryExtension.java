/*
 * Extension-point contract for plug-in parser factories: each implementation gives its class name
 * and, for a file, the ContentParser to use.
 */
package blackboard.platform.extension;

import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.search.content.parsers.ContentParser;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactory;

public interface B2HostedContentParserFactoryExtension extends ContentParserFactory
{

  public String getImplClassName();

  public ContentParser getContentParser(FileSystemFile file);

}
