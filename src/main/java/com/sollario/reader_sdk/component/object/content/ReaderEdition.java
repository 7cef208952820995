/*
 * Edition model that adds articles, sections and a date formatter to the page list it inherits.
 * getSectionForIndex maps a page index to its section, and the formatter is built on first use.
 * mergeWith extends the base merge with the collection's own fields.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.object.content.template.TemplateSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A replica edition: its pages, the articles on them and their sections.
 */
public class ReaderEdition extends PageCollection implements IContent {
    /** The form of {@link #getDate()}, used to parse it back. */
    public static final String DATE_FORMAT = "EEEE d MMMM yyyy";

    protected transient List<BaseReaderPage> articles = new ArrayList<>();
    protected List<TemplateSection> sections = new ArrayList<>();
    /**
     * Transient and built lazily by getDateFormatter. SimpleDateFormat keeps mutable state, so
     * threads sharing one edition must not use it at the same time.
     */
    protected transient SimpleDateFormat dateFormatter;

    public ReaderEdition() {
    }

    public PageGroups getArticles() { return new PageGroups(articles); }

    @SuppressWarnings("unchecked")
    public void setArticles(List<? extends BaseReaderPage> articles) {
        this.articles = articles == null ? new ArrayList<>() : (List<BaseReaderPage>) articles;
    }

    public List<TemplateSection> getSections() { return sections; }
    public void setSections(List<TemplateSection> sections) { this.sections = sections; }

    /** The section that the page at this index belongs to: the last one starting at or before it. */
    public TemplateSection getSectionForIndex(int index) {
        // Keeps the last section in list order whose pageIndex is at or below the index. With
        // sections at 0, 4 and 9, index 6 gives the section at 4, and an index below every start
        // gives null.
        TemplateSection found = null;
        if (sections != null) {
            for (TemplateSection section : sections) {
                if (section != null && section.getPageIndex() <= index) found = section;
            }
        }
        return found;
    }

    public SimpleDateFormat getDateFormatter() {
        // Locale.ENGLISH keeps day and month names the same whatever the device locale.
        if (dateFormatter == null) dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return dateFormatter;
    }

    public void setDateFormatter(SimpleDateFormat dateFormatter) { this.dateFormatter = dateFormatter; }

    @Override
    public void mergeWith(BaseContent other) {
        super.mergeWith(other);
        if (other instanceof PageCollection) {
            PageCollection collection = (PageCollection) other;
            if (image == null) image = collection.getImage();
            if (key == null) key = collection.getKey();
            if (pageType == null) pageType = collection.getPageType();
            downloaded = downloaded || collection.isDownloaded();
            // Pages are taken over only when this edition has none, and the other's list object is
            // shared, not copied. Sections and articles are not merged.
            if ((pages == null || pages.isEmpty()) && collection.getPages() != null) setPages(collection.getPages());
        }
    }
}
