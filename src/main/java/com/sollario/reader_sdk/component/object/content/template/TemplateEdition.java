package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * A feed edition built from its edition.json.
 */
public class TemplateEdition extends ReaderEdition {
    private String dateMode;
    /** When the edition was last updated on the server (seconds or milliseconds). */
    private long cache;

    public TemplateEdition() {
    }

    public String getDateMode() { return dateMode; }
    public void setDateMode(String dateMode) { this.dateMode = dateMode; }

    public long getCache() { return cache; }
    public void setCache(long cache) { this.cache = cache; }
}
