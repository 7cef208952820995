package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.Comparator;

/** Downloaded editions by date, oldest first (their release time). */
public class SortByDateAscending implements Comparator<ReaderEdition> {
    @Override
    public int compare(ReaderEdition first, ReaderEdition second) {
        return Long.compare(first.getLastModified(), second.getLastModified());
    }
}
