// Stand-in of the Bridelin storage server: full-text search over the Lucene index of the files' text (kept in the
// folder of the global parameter Parameters.INDEX_LOCATION; built by SearchIndex2).
package com.bridelin.storageServer.api.search.content;

import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.search.content.index.SearchIndex2;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;

public class ContentSearch2
{
  public SearchIndex2 getSearchIndex()
  {
    return new SearchIndex2(getIndexLocation());
  }

  private static File getIndexLocation()
  {
    return new File(Parameters.getGlobalParameter(Parameters.INDEX_LOCATION).getValue());
  }

  /** The entry ids ("123_1") of the indexed files of the virtual server whose text holds every word of p_text. */
  public Set<String> findEntryIDs(String p_text, String p_virtualServer) throws StorageServerException
  {
    Set<String> l_ids = new HashSet<String>();
    try
    {
      Directory l_dir = SearchIndex2.openDirectory(getIndexLocation());
      try
      {
        if (!IndexReader.indexExists(l_dir))
        {
          return l_ids;
        }
        QueryParser l_parser = new QueryParser(SearchIndex2.VERSION, SearchIndex2.CONTENT, SearchIndex2.analyzer());
        l_parser.setDefaultOperator(QueryParser.AND_OPERATOR);
        BooleanQuery l_query = new BooleanQuery();
        l_query.add(l_parser.parse(QueryParser.escape(p_text)), BooleanClause.Occur.MUST);
        l_query.add(new TermQuery(new Term(SearchIndex2.VIRTUAL_SERVER, p_virtualServer)), BooleanClause.Occur.MUST);
        IndexSearcher l_searcher = new IndexSearcher(l_dir, true);
        try
        {
          TopDocs l_hits = l_searcher.search(l_query, Math.max(1, l_searcher.maxDoc()));
          for (ScoreDoc l_hit : l_hits.scoreDocs)
          {
            l_ids.add(l_searcher.doc(l_hit.doc).get(SearchIndex2.ENTRY_ID));
          }
        }
        finally
        {
          l_searcher.close();
        }
      }
      finally
      {
        l_dir.close();
      }
    }
    catch (ParseException e)
    {
      // nothing searchable in the text (only stop words or punctuation)
      return l_ids;
    }
    catch (IOException e)
    {
      throw new StorageServerException("Full-text search failed", e);
    }
    return l_ids;
  }
}
