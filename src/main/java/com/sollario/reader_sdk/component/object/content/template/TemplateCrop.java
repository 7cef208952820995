package com.sollario.reader_sdk.component.object.content.template;

/**
 * One crop of an image: full and small URL.
 */
public class TemplateCrop {
    private String url;
    private String urlSmall;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getUrlSmall() { return urlSmall; }
    public void setUrlSmall(String urlSmall) { this.urlSmall = urlSmall; }
}
