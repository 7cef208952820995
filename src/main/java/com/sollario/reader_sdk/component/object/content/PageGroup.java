package com.sollario.reader_sdk.component.object.content;

/**
 * One entry of a reader pager: the page it shows.
 */
public class PageGroup {
    private BaseReaderPage page;

    public PageGroup() {
    }

    public PageGroup(BaseReaderPage page) {
        this.page = page;
    }

    public BaseReaderPage getPage() { return page; }
    public void setPage(BaseReaderPage page) { this.page = page; }
}
