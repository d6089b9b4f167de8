package gran.app.adapter.kernel.index;

import gran.app.adapter.AdapterManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Task;
import gran.tools.BaseWrapper;

import java.io.StringReader;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.mlt.MoreLikeThis;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * The full-text index of the tasks (Lucene) in the directory vallalio.indexDir: one document a
 * task, with its id and the words of its name, short name and description. index() builds it at
 * start-up; each change of a task indexes that task again.
 */
public class IndexAdapterManager {
    private static final String ID = "id", TEXT = "text";
    /** the most similar tasks given */
    private static final int SIMILAR = 10;

    private interface Write {
        void run(IndexWriter w) throws Exception;
    }

    private static Directory directory() throws Exception {
        return FSDirectory.open(Paths.get(System.getProperty("vallalio.indexDir")));
    }

    private static List tasks(String hql, String value) throws GranException {
        return AdapterManager.getInstance().getFindAdapterManager().query(hql, value);
    }

    private static String text(Task t) {
        StringBuffer s = new StringBuffer();
        for (String part : new String[] {t.getName(), t.getShortname(), t.getDescription()})
            if (part != null) s.append(BaseWrapper.decodeString(part)).append('\n');
        return s.toString();
    }

    private static synchronized void write(Write change) throws GranException {
        try (Directory d = directory(); IndexWriter w = new IndexWriter(d, new IndexWriterConfig(new StandardAnalyzer()))) {
            change.run(w);
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    private static void add(IndexWriter w, List tasks) throws Exception {
        for (Iterator it = tasks.iterator(); it.hasNext();) {
            Task t = (Task) it.next();
            Document doc = new Document();
            doc.add(new StringField(ID, t.getId(), Field.Store.YES));
            doc.add(new TextField(TEXT, text(t), Field.Store.NO));
            w.addDocument(doc);
        }
    }

    /** builds the index anew from all the tasks */
    public void index() throws GranException {
        List tasks = tasks("from t in class gran.model.Task", null);
        write(w -> {
            w.deleteAll();
            add(w, tasks);
        });
    }

    /** indexes the task again, or leaves it out when it no longer exists */
    public void index(String taskId) throws GranException {
        List tasks = tasks("from t in class gran.model.Task where t.id=?", taskId);
        write(w -> {
            w.deleteDocuments(new Term(ID, taskId));
            add(w, tasks);
        });
    }

    /**
     * The ids of the other tasks whose words are most like the task's, as the task cache holds it,
     * with their scores, the best first; none before the index is built.
     */
    public Map<String, Float> similar(String taskId) throws GranException {
        Map<String, Float> r = new LinkedHashMap<String, Float>();
        Task task = TaskCacheManager.getInstance().find(taskId).getTask();
        try (Directory d = directory()) {
            if (!DirectoryReader.indexExists(d)) return r;
            try (DirectoryReader reader = DirectoryReader.open(d)) {
                MoreLikeThis mlt = new MoreLikeThis(reader);
                mlt.setAnalyzer(new StandardAnalyzer());
                mlt.setFieldNames(new String[] {TEXT});
                mlt.setMinTermFreq(1);
                mlt.setMinDocFreq(1);
                IndexSearcher searcher = new IndexSearcher(reader);
                for (ScoreDoc hit : searcher.search(mlt.like(TEXT, new StringReader(text(task))), SIMILAR + 1).scoreDocs) {
                    String id = reader.storedFields().document(hit.doc).get(ID);
                    if (!id.equals(taskId)) r.put(id, hit.score);
                }
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        return r;
    }
}
