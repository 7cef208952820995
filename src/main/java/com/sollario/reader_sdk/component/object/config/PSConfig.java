/*
 * The root of the reader's settings. Reader, archive and search start as fresh objects, so their
 * getters return non-null until a setter stores null. The setters keep the objects they are given
 * rather than copies.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * The reader's config: how editions are parsed (editionRules) and how each screen looks.
 */
public class PSConfig {
    /**
     * Starts as an empty map, not null; setEditionRules stores the caller's map itself, so later
     * changes to it show through.
     */
    private HashMap<String, Object> editionRules = new HashMap<>();
    private boolean forceSinglePageMode;
    private PSConfigReader reader = new PSConfigReader();
    private PSConfigArchive archive = new PSConfigArchive();
    private PSConfigSearch search = new PSConfigSearch();

    public HashMap<String, Object> getEditionRules() { return editionRules; }
    public void setEditionRules(HashMap<String, Object> editionRules) { this.editionRules = editionRules; }

    public boolean getForceSinglePageMode() { return forceSinglePageMode; }
    public void setForceSinglePageMode(boolean forceSinglePageMode) { this.forceSinglePageMode = forceSinglePageMode; }

    public PSConfigReader getReader() { return reader; }
    public void setReader(PSConfigReader reader) { this.reader = reader; }

    public PSConfigArchive getArchive() { return archive; }
    public void setArchive(PSConfigArchive archive) { this.archive = archive; }

    public PSConfigSearch getSearch() { return search; }
    public void setSearch(PSConfigSearch search) { this.search = search; }
}
