package blackboard.cms.fulltext;

import blackboard.platform.log.LogServiceFactory;

import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.search.content.parsers.ContentParser;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserBase;
import com.bridelin.storageServer.api.search.content.parsers.ContentParserFactoryBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

/**
 * A ContentParserFactory for extracting full-text content from Microsoft Office documents. This uses the Apache
 * POI library to extract content.
 */
public class MicrosoftDocParserFactory extends ContentParserFactoryBase {

	/**
     * Returns an instance of MicrosoftContentParser
     */
    @Override
    public ContentParser getContentParser(FileSystemFile p_file) {
        // A new parser is created for each file.
        return new MicrosoftContentParser(p_file);
    }

    /**
     * Uses the Apache POI library to extract the text from a Microsoft Office document.
     */
    private class MicrosoftContentParser extends ContentParserBase {

    	public MicrosoftContentParser(FileSystemFile p_file) { 
    		super(p_file);
    	}

		@Override
		public Reader parse() throws IOException {
			
			// Get the path of the full-text file
			String filePath = getFile();
			FileInputStream inputStream = new FileInputStream(filePath);
			try {
				// Use the Apache POI library to extract the text.
				POITextExtractor pTextExtract = ExtractorFactory.createExtractor(inputStream);
				// The whole extracted text is held in memory, so the file can be closed before the
				// reader is returned.
				String text = pTextExtract.getText();
				
				// Return a reader to the extracted contents.
				return new StringReader(text);
				
			} catch (Exception e) {
				LogServiceFactory.getInstance().logError("MicrosoftContentParser failure", e);
				// The cause is logged just above. The IOException thrown here carries only a fixed
				// message and no cause.
				throw new IOException("MicrosoftContentParser:67");
			} finally {
				// The stream is closed on every path, including after a successful extraction.
				inputStream.close();
			}
		}
    }
    
}
