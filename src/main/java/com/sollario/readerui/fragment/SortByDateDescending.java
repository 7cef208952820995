package com.sollario.readerui.fragment;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.Comparator;

/** Downloaded editions by date, newest first (their release time). */
public class SortByDateDescending implements Comparator<ReaderEdition> {
    @Override
    public int compare(ReaderEdition first, ReaderEdition second) {
        return Long.compare(second.getLastModified(), first.getLastModified());
    }
}
