/*
 * Extends the shared content fields with what a reader page carries: a template name, an encrypted
 * flag, a content type, the full articles on the page and its loaded content. All members are
 * plain accessors, and the list and content object are stored as given.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;

import java.util.List;

/**
 * A page shown in a reader.
 */
public class BaseReaderPage extends BaseContent {
    protected String originalTemplateName;
    protected String iosPid;
    protected boolean encrypted;
    protected String contentType;
    protected List<TemplateArticle> fullArticles;
    /**
     * Transient, so default Java serialization leaves it out and it comes back null, which means
     * the loaded content must be set again.
     */
    protected transient SimpleContent pageContent;

    public String getOriginalTemplateName() { return originalTemplateName; }
    public void setOriginalTemplateName(String originalTemplateName) { this.originalTemplateName = originalTemplateName; }

    public String getIosPid() { return iosPid; }
    public void setIosPid(String iosPid) { this.iosPid = iosPid; }

    public boolean isEncrypted() { return encrypted; }
    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }

    public List<TemplateArticle> getFullArticles() { return fullArticles; }
    public void setFullArticles(List<TemplateArticle> fullArticles) { this.fullArticles = fullArticles; }

    public SimpleContent getPageContent() { return pageContent; }
    public void setPageContent(SimpleContent pageContent) { this.pageContent = pageContent; }
}
