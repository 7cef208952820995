package com.sollario.reader_sdk.component.object.content;

/**
 * The content of a replica article popup: where it comes from and its body.
 */
public class PopupContentObject extends SimpleContent {
    private String body;

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
