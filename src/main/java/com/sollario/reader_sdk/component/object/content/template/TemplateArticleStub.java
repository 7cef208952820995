package com.sollario.reader_sdk.component.object.content.template;

/**
 * The reference of an article from a template page.
 */
public class TemplateArticleStub {
    private String articleGuid;

    public TemplateArticleStub() {
    }

    public TemplateArticleStub(String articleGuid) {
        this.articleGuid = articleGuid;
    }

    public String getArticleGuid() { return articleGuid; }
    public void setArticleGuid(String articleGuid) { this.articleGuid = articleGuid; }
}
