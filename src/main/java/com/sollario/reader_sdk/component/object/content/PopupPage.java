package com.sollario.reader_sdk.component.object.content;

/**
 * An article of a replica edition shown as a popup.
 */
public class PopupPage extends BaseReaderPage {
    protected String author;
    protected String customUniqueId;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getCustomUniqueId() { return customUniqueId; }
    public void setCustomUniqueId(String customUniqueId) { this.customUniqueId = customUniqueId; }
}
