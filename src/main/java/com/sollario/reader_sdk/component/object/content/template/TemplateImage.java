package com.sollario.reader_sdk.component.object.content.template;

/**
 * An image of a template article.
 */
public class TemplateImage {
    private String image;
    private String imageSmall;
    private String imageCaption;
    private String imageCopyright;
    /**
     * Read by TemplateArticle.getLeadAsset, which returns the first flagged image only when no
     * lead asset was set and no video is flagged.
     */
    private boolean leadAsset;
    private boolean advert;
    private boolean videoThumbnail;
    /**
     * Null unless set, so check it before reading any crop.
     */
    private TemplateCrops crops;

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getImageSmall() { return imageSmall; }
    public void setImageSmall(String imageSmall) { this.imageSmall = imageSmall; }

    public String getImageCaption() { return imageCaption; }
    public void setImageCaption(String imageCaption) { this.imageCaption = imageCaption; }

    public String getImageCopyright() { return imageCopyright; }
    public void setImageCopyright(String imageCopyright) { this.imageCopyright = imageCopyright; }

    public boolean isLeadAsset() { return leadAsset; }
    public void setLeadAsset(boolean leadAsset) { this.leadAsset = leadAsset; }

    public boolean isAdvert() { return advert; }
    public void setAdvert(boolean advert) { this.advert = advert; }

    public boolean isVideoThumbnail() { return videoThumbnail; }
    public void setVideoThumbnail(boolean videoThumbnail) { this.videoThumbnail = videoThumbnail; }

    public TemplateCrops getCrops() { return crops; }
    public void setCrops(TemplateCrops crops) { this.crops = crops; }
}
