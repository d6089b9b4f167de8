package gran.app.slider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list shown a page at a time. Pages count from 1; a page outside the list shows the nearest
 * one.
 */
public class Slider<T> {
    private final ArrayList<T> col;
    private final int pageSize;
    private final String id;
    private final String keyword;
    private final String sortorder;
    private int page = 1;

    /**
     * @param col the whole list, in the order shown
     * @param id the id of what the list is of, e.g. the task or manager
     * @param keyword the keyword the list was searched for, or null
     * @param sortorder the order the list was sorted by, or null
     */
    public Slider(Collection<T> col, int pageSize, String id, String keyword, String sortorder) {
        this.col = new ArrayList<T>(col);
        this.pageSize = pageSize;
        this.id = id;
        this.keyword = keyword;
        this.sortorder = sortorder;
    }

    public void setPage(int page) {
        int last = Math.max(1, (col.size() + pageSize - 1) / pageSize);
        this.page = Math.min(Math.max(page, 1), last);
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSortorder() {
        return sortorder;
    }

    /** the items of the current page */
    public List<T> getCol() {
        int from = (page - 1) * pageSize;
        return col.subList(Math.min(from, col.size()), Math.min(from + pageSize, col.size()));
    }
}
