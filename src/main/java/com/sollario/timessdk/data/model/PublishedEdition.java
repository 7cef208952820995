/*
 * Holds one edition entry of the list JSON as plain fields with getters and setters, and also
 * exposes it through IBrowsable. Several IBrowsable methods are aliases: getEditionGuid reads
 * editionGUID, getPubGuid reads publicationGUID and getDate reads datePublished, so both names
 * return the same field. lastModified is a boxed Long, so a missing value stays null in the field,
 * while getLastModified reports it as 0.
 */
package com.sollario.timessdk.data.model;

import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;

import java.util.List;

/**
 * One published (feed) edition of the editions list, as the list JSON gives it.
 */
public class PublishedEdition implements IBrowsable {
    private String id;
    private String editionGUID;
    private String publicationGUID;
    /**
     * Together with the publication and edition guids, this picks the edition's persistent folder
     * when SdkManager.checkAsset looks for a downloaded image.
     */
    private String publishedGUID;
    private String editionLink;
    /**
     * Boxed, so an absent value can be told apart from zero in the field; callers of
     * getLastModified cannot tell them apart, because null becomes 0.
     */
    private Long lastModified;
    private Long lastUpdatedTimestamp;
    private String name;
    private String image;
    private String datePublished;
    private List<TemplatePullout> pullouts;
    /** The edition's file list when the list JSON carries it. */
    private List<PublishedEditionContentModelItem> contentModel;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getEditionGUID() { return editionGUID; }
    public void setEditionGUID(String editionGUID) { this.editionGUID = editionGUID; }

    /**
     * Reads the same field as getEditionGUID under the IBrowsable name; setEditionGUID changes
     * what both return.
     */
    @Override
    public String getEditionGuid() { return editionGUID; }

    public String getPublicationGUID() { return publicationGUID; }
    public void setPublicationGUID(String publicationGUID) { this.publicationGUID = publicationGUID; }

    @Override
    public String getPubGuid() { return publicationGUID; }

    public String getPublishedGUID() { return publishedGUID; }
    public void setPublishedGUID(String publishedGUID) { this.publishedGUID = publishedGUID; }

    public String getEditionLink() { return editionLink; }
    public void setEditionLink(String editionLink) { this.editionLink = editionLink; }

    @Override
    public long getLastModified() { return lastModified == null ? 0L : lastModified; }
    public void setLastModified(Long lastModified) { this.lastModified = lastModified; }

    public Long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
    public void setLastUpdatedTimestamp(Long lastUpdatedTimestamp) { this.lastUpdatedTimestamp = lastUpdatedTimestamp; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getDatePublished() { return datePublished; }
    public void setDatePublished(String datePublished) { this.datePublished = datePublished; }

    /**
     * Returns the datePublished string exactly as stored, with no parsing.
     */
    @Override
    public String getDate() { return datePublished; }

    public List<TemplatePullout> getPullouts() { return pullouts; }
    public void setPullouts(List<TemplatePullout> pullouts) { this.pullouts = pullouts; }

    public List<PublishedEditionContentModelItem> getContentModel() { return contentModel; }
    public void setContentModel(List<PublishedEditionContentModelItem> contentModel) { this.contentModel = contentModel; }
}
