package com.cyvabex.cloud.jusdoc;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded document: its id and the thumbnail paths of its pages, in page order.
 */
public class JusDocModel {

    private final String mDocId;
    /**
     * Index i holds the thumbnail of page i.
     */
    private final List<String> mDocThumbnailPath = new ArrayList<>();

    public JusDocModel(String docId) {
        mDocId = docId;
    }

    public String getDocId() {
        return mDocId;
    }

    /**
     * Appends one page's thumbnail; JusDocDelegate calls it once per "Thumbs" entry.
     */
    public void setDocThumbnailPath(String path) {
        // Always appends. Calling it twice for one page adds a second entry and shifts every later
        // page by one.
        mDocThumbnailPath.add(path);
    }

    public List<String> getDocThumbnailPath() {
        // Returns the live list, not a copy.
        return mDocThumbnailPath;
    }
}
