package com.sollario.reader_sdk.component.object.content;

/**
 * Holder of the content of a page (text, bytes or any object).
 */
public class SimpleContent {
    protected Object content;
    protected String url;

    public SimpleContent() {
    }

    public SimpleContent(Object content) {
        this.content = content;
    }

    public Object getContent() { return content; }
    public void setContent(Object content) { this.content = content; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
