package com.sollario.timessdk.data.model;

import java.util.List;

/**
 * A group of editions in the editions list.
 */
public class PublishedEditionsModelItem {
    private List<PublishedEdition> editions;

    public List<PublishedEdition> getEditions() { return editions; }
    public void setEditions(List<PublishedEdition> editions) { this.editions = editions; }
}
