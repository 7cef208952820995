/*
 * Holds a puzzle linked from a template page: its id, display name, URL and puzzle type, all plain
 * strings stored as given, with no defaults.
 */
package com.sollario.reader_sdk.component.object.content.template;

/**
 * A puzzle linked from a template page.
 */
public class TemplatePuzzle {
    private String id;
    private String displayName;
    private String url;
    /**
     * Free text; no values are checked here.
     */
    private String puzzleType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getPuzzleType() { return puzzleType; }
    public void setPuzzleType(String puzzleType) { this.puzzleType = puzzleType; }
}
