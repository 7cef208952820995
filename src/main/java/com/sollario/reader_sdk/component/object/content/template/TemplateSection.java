/*
 * Holds one section of an edition's template: an id, a display name, a colour string and the index
 * of the page where the section starts. Each field has a getter and setter, and the two-argument
 * constructor also sets the name and page index.
 */
package com.sollario.reader_sdk.component.object.content.template;

/**
 * A section of an edition: its name and the index of its first page.
 */
public class TemplateSection {
    private String id;
    private String name;
    private String colour;
    private int pageIndex;

    /**
     * This constructor leaves the strings null and pageIndex at 0, so the section points at the
     * first page until setPageIndex is called.
     */
    public TemplateSection() {
    }

    public TemplateSection(String name, int pageIndex) {
        this.name = name;
        this.pageIndex = pageIndex;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getColour() { return colour; }
    public void setColour(String colour) { this.colour = colour; }

    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
