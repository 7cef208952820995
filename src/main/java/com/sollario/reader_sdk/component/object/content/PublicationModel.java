/*
 * Publication record: the shared content fields plus its editions. The editions list starts empty,
 * and the setter replaces it with whatever it is given, null included.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication with its editions.
 */
public class PublicationModel extends BaseContent {
    private List<ReaderEdition> editions = new ArrayList<>();

    public List<ReaderEdition> getEditions() { return editions; }
    public void setEditions(List<ReaderEdition> editions) { this.editions = editions; }
}
