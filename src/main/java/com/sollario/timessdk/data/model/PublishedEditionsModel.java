package com.sollario.timessdk.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The editions list of an application: its groups of editions, in the server's order.
 */
public class PublishedEditionsModel extends ArrayList<PublishedEditionsModelItem> {

    /** Every edition of every group, in order. */
    public List<PublishedEdition> getFlattenedList() {
        List<PublishedEdition> editions = new ArrayList<>();
        for (PublishedEditionsModelItem item : this) {
            if (item != null && item.getEditions() != null) {
                for (PublishedEdition edition : item.getEditions()) {
                    if (edition != null) editions.add(edition);
                }
            }
        }
        return editions;
    }
}
