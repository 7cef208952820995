package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a pager, each in its group.
 */
public class PageGroups extends ArrayList<PageGroup> {

    public PageGroups() {
    }

    public PageGroups(List<? extends BaseReaderPage> pages) {
        if (pages != null) {
            for (BaseReaderPage page : pages) add(new PageGroup(page));
        }
    }

    /** The page whose id (or page id) is the given one, else null. */
    public BaseReaderPage getPageById(String id) {
        if (id == null) return null;
        for (PageGroup group : this) {
            BaseReaderPage page = group.getPage();
            if (page != null && (id.equals(page.getId()) || id.equals(page.getPageId()))) return page;
        }
        return null;
    }
}
