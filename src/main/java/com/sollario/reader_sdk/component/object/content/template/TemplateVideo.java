/*
 * Holds one video of a template article: its id, caption, full and small preview image URLs, crop
 * data and whether it is the article's lead asset. getVideoId and getId both read the same videoId
 * field.
 */
package com.sollario.reader_sdk.component.object.content.template;

/**
 * A video of a template article.
 */
public class TemplateVideo {
    private String videoId;
    private String videoCaption;
    private String videoImageUrl;
    private String videoImageUrlSmall;
    private boolean leadAsset;
    private TemplateCrops crops;

    public String getVideoId() { return videoId; }

    /** The video's id (its video id), as page views log it. */
    public String getId() { return videoId; }
    /**
     * Changes what both getVideoId and getId return, since both read this one field.
     */
    public void setVideoId(String videoId) { this.videoId = videoId; }

    public String getVideoCaption() { return videoCaption; }
    public void setVideoCaption(String videoCaption) { this.videoCaption = videoCaption; }

    public String getVideoImageUrl() { return videoImageUrl; }
    public void setVideoImageUrl(String videoImageUrl) { this.videoImageUrl = videoImageUrl; }

    public String getVideoImageUrlSmall() { return videoImageUrlSmall; }
    public void setVideoImageUrlSmall(String videoImageUrlSmall) { this.videoImageUrlSmall = videoImageUrlSmall; }

    /**
     * This is false until it is set, because a boolean field defaults to false.
     */
    public boolean isLeadAsset() { return leadAsset; }
    public void setLeadAsset(boolean leadAsset) { this.leadAsset = leadAsset; }

    public TemplateCrops getCrops() { return crops; }
    public void setCrops(TemplateCrops crops) { this.crops = crops; }
}
