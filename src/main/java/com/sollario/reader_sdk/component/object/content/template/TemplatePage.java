/*
 * Models a page of a feed edition: the template that renders it, its level, section and colour, a
 * platform id, its section-page status, stubs of the articles on it, puzzles, a content directory,
 * an appendToUrl value and a pullout flag. Most members are plain accessors. The two overrides
 * give the page an id and a display name when neither is set; for example, pageNum 3 with no
 * displayName shows as "3".
 */
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

import java.util.List;

/**
 * A page of a template (feed) edition: which template renders it and the articles on it.
 */
public class TemplatePage extends BaseReaderPage {

    public enum SECTION_PAGE { NONE, FIRST, FIRST_EVER }

    private String templateName;
    private String level;
    private String section;
    private String sectionColour;
    private int platformId;
    /**
     * Starts as NONE, so it is never null unless a caller sets null.
     */
    private SECTION_PAGE isSectionPage = SECTION_PAGE.NONE;
    /**
     * Holds only article guids; nothing in this class resolves them to TemplateArticle objects.
     */
    private List<TemplateArticleStub> articles;
    private List<TemplatePuzzle> puzzles;
    private String contentDir;
    private String appendToUrl;
    private boolean isPullout;

    public String getTemplateName() { return templateName; }
    public void setTemplateName(String templateName) { this.templateName = templateName; }

    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }

    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }

    public String getSectionColour() { return sectionColour; }
    public void setSectionColour(String sectionColour) { this.sectionColour = sectionColour; }

    public int getPlatformId() { return platformId; }
    public void setPlatformId(int platformId) { this.platformId = platformId; }

    public SECTION_PAGE getIsSectionPage() { return isSectionPage; }
    public void setIsSectionPage(SECTION_PAGE sectionPage) { this.isSectionPage = sectionPage; }

    public List<TemplateArticleStub> getArticles() { return articles; }
    /**
     * Stored as given and has no initial list, so it may be null.
     */
    public void setArticles(List<TemplateArticleStub> articles) { this.articles = articles; }

    public List<TemplatePuzzle> getPuzzles() { return puzzles; }
    public void setPuzzles(List<TemplatePuzzle> puzzles) { this.puzzles = puzzles; }

    public String getContentDir() { return contentDir; }
    public void setContentDir(String contentDir) { this.contentDir = contentDir; }

    public String getAppendToUrl() { return appendToUrl; }
    public void setAppendToUrl(String appendToUrl) { this.appendToUrl = appendToUrl; }

    public boolean isPullout() { return isPullout; }
    public void setPullout(boolean pullout) { this.isPullout = pullout; }

    /** A template page is known by its id (the edition gives it no other page id). */
    @Override public String getPageId() { return pageId != null ? pageId : id; }

    /** A template page is named by its number (the edition gives it no display name). */
    @Override public String getDisplayName() { return displayName != null ? displayName : String.valueOf(pageNum); }
}
