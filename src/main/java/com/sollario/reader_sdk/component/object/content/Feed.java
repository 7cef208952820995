package com.sollario.reader_sdk.component.object.content;

/**
 * A raw feed (the text of an editions list) to be parsed.
 */
public class Feed extends SimpleContent {
    public Feed() {
    }

    public Feed(String url, String content) {
        this.url = url;
        this.content = content;
    }
}
