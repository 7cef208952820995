/*
 * Models one article of a feed edition: its text fields, author details, section, dates, share
 * link, body, images and videos. Two getters derive values instead of returning a field.
 * getArticleGuid falls back to id, and getLeadAsset picks the lead media from an explicit value or
 * from the flags on the videos and images. The media lists start empty, but their setters accept
 * null, which getLeadAsset tolerates.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a template (feed) edition.
 */
public class TemplateArticle {
    /**
     * Also stands in for articleGuid when that field is unset.
     */
    private String id;
    private String articleGuid;
    private String editionGuid;
    private String uniqueId;
    private String headline;
    private String shortHeadline;
    private String subHeadline;
    private String description;
    private String label;
    private String byline;
    private String author;
    private String authoremail;
    private String sectionName;
    private String sectionColour;
    private String articleTemplate;
    private String publishDatetime;
    private String dateCreated;
    private String shareLink;
    private String body;
    private boolean dropcapsDisabled;
    /**
     * Starts empty, but a setter can replace it with null, so code other than getLeadAsset should
     * check before iterating.
     */
    private List<TemplateImage> images = new ArrayList<>();
    private List<TemplateVideo> videos = new ArrayList<>();
    /**
     * Transient: default Java serialization drops an explicitly set lead asset, and getLeadAsset
     * then falls back to the media flags.
     */
    private transient Object leadAsset;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * Example: articleGuid null and id "a1" gives "a1". Once articleGuid is set, id is ignored
     * here.
     */
    public String getArticleGuid() { return articleGuid != null ? articleGuid : id; }
    public void setArticleGuid(String articleGuid) { this.articleGuid = articleGuid; }

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public String getHeadline() { return headline; }
    public void setHeadline(String headline) { this.headline = headline; }

    public String getShortHeadline() { return shortHeadline; }
    public void setShortHeadline(String shortHeadline) { this.shortHeadline = shortHeadline; }

    public String getSubHeadline() { return subHeadline; }
    public void setSubHeadline(String subHeadline) { this.subHeadline = subHeadline; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getByline() { return byline; }
    public void setByline(String byline) { this.byline = byline; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getAuthoremail() { return authoremail; }
    public void setAuthoremail(String authoremail) { this.authoremail = authoremail; }

    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }

    public String getSectionColour() { return sectionColour; }
    public void setSectionColour(String sectionColour) { this.sectionColour = sectionColour; }

    public String getArticleTemplate() { return articleTemplate; }
    public void setArticleTemplate(String articleTemplate) { this.articleTemplate = articleTemplate; }

    public String getPublishDatetime() { return publishDatetime; }
    public void setPublishDatetime(String publishDatetime) { this.publishDatetime = publishDatetime; }

    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }

    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public boolean isDropcapsDisabled() { return dropcapsDisabled; }
    public void setDropcapsDisabled(boolean dropcapsDisabled) { this.dropcapsDisabled = dropcapsDisabled; }

    public List<TemplateImage> getImages() { return images; }
    public void setImages(List<TemplateImage> images) { this.images = images; }

    public List<TemplateVideo> getVideos() { return videos; }
    public void setVideos(List<TemplateVideo> videos) { this.videos = videos; }

    /**
     * The lead asset: the one set, else the first video or image marked as lead (a
     * {@link TemplateVideo} or a {@link TemplateImage}), else null.
     */
    public Object getLeadAsset() {
        // An explicitly set lead asset wins over any flags, whatever its type.
        if (leadAsset != null) return leadAsset;
        // Videos are searched before images, so an article with both a lead video and a lead image
        // returns the video.
        if (videos != null) {
            // Takes the first flagged video in list order and skips null entries. Later flagged
            // videos are never returned.
            for (TemplateVideo video : videos) if (video != null && video.isLeadAsset()) return video;
        }
        if (images != null) {
            for (TemplateImage image : images) if (image != null && image.isLeadAsset()) return image;
        }
        // Null when no lead asset was set and no video or image is flagged. Callers must check for
        // null and for the type before use.
        return null;
    }

    public void setLeadAsset(Object leadAsset) { this.leadAsset = leadAsset; }
}
