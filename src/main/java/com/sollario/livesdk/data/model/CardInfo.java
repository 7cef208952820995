/*
 * A plain bean with one getter and one setter per field and no logic; all state sits in fields
 * that start null. Gson sets the fields directly by reflection, so a JSON key reaches a field only
 * when it matches the field name exactly, and the nested Section is filled the same way from the
 * section object. Nothing here checks or defaults a value: a key missing from the JSON leaves its
 * field null, and callers decide what null means.
 */
package com.sollario.livesdk.data.model;

import java.util.Map;

/**
 * How a feed article is shown as a card: the card layouts for phone and tablet, the section it
 * heads, text styles, which parts and icons are shown (null means shown) and the advert settings of
 * advert cards. Gson fills it from the article's CardInfo JSON.
 */
public class CardInfo {
  /**
   * Card layout names for the two device kinds; which one applies is left to the caller, and
   * either is null when the JSON omits it.
   */
  private String cardPhone;
  private String cardTablet;
  /**
   * The style fields hold style names as raw strings; an unknown name is kept as it is.
   */
  private String headlineStyle;
  private String sectionNameStyle;
  private String authorsNameStyle;
  private String storySnippetStyle;
  /**
   * The field name is the JSON key, matched case-sensitively, so a key spelled webViewUrl would
   * leave this null.
   */
  private String webViewURL;
  /**
   * Sizes are kept as text; nothing in this class parses them into numbers.
   */
  private String phonesize;
  private String tabletsize;
  /**
   * The advert fields are separate strings per platform and device size with no fallback between
   * them here: an absent adunitandroidtablet stays null even when adunitandroid is set.
   */
  private String networkid;
  private String adunit;
  private String adunittablet;
  private String adunitandroid;
  private String adunitandroidtablet;
  private String targettingandroid;
  /**
   * Boolean wrappers rather than boolean, so an absent key stays null instead of turning into
   * false, keeping absent and false apart.
   */
  private Boolean showImage;
  private Boolean showSectionName;
  private Boolean showHeadline;
  private Boolean showListenIcon;
  private Boolean showBookmarkIcon;
  private Boolean showShareIcon;
  private Boolean showAuthorName;
  /**
   * Null when the JSON has no section object.
   */
  private Section section;
  /**
   * Free-form extra values; Gson fills a Map<String, Object> with its default types, so a JSON
   * number such as 3 comes back as the Double 3.0 and a nested object comes back as another map.
   */
  private Map<String, Object> values;

  public String getCardPhone() {
    return cardPhone;
  }

  public void setCardPhone(String cardPhone) {
    this.cardPhone = cardPhone;
  }

  public String getCardTablet() {
    return cardTablet;
  }

  public void setCardTablet(String cardTablet) {
    this.cardTablet = cardTablet;
  }

  public String getHeadlineStyle() {
    return headlineStyle;
  }

  public void setHeadlineStyle(String headlineStyle) {
    this.headlineStyle = headlineStyle;
  }

  public String getSectionNameStyle() {
    return sectionNameStyle;
  }

  public void setSectionNameStyle(String sectionNameStyle) {
    this.sectionNameStyle = sectionNameStyle;
  }

  public String getAuthorsNameStyle() {
    return authorsNameStyle;
  }

  public void setAuthorsNameStyle(String authorsNameStyle) {
    this.authorsNameStyle = authorsNameStyle;
  }

  public String getStorySnippetStyle() {
    return storySnippetStyle;
  }

  public void setStorySnippetStyle(String storySnippetStyle) {
    this.storySnippetStyle = storySnippetStyle;
  }

  public String getWebViewURL() {
    return webViewURL;
  }

  public void setWebViewURL(String webViewURL) {
    this.webViewURL = webViewURL;
  }

  public String getPhonesize() {
    return phonesize;
  }

  public void setPhonesize(String phonesize) {
    this.phonesize = phonesize;
  }

  public String getTabletsize() {
    return tabletsize;
  }

  public void setTabletsize(String tabletsize) {
    this.tabletsize = tabletsize;
  }

  public String getNetworkid() {
    return networkid;
  }

  public void setNetworkid(String networkid) {
    this.networkid = networkid;
  }

  public String getAdunit() {
    return adunit;
  }

  public void setAdunit(String adunit) {
    this.adunit = adunit;
  }

  public String getAdunittablet() {
    return adunittablet;
  }

  public void setAdunittablet(String adunittablet) {
    this.adunittablet = adunittablet;
  }

  public String getAdunitandroid() {
    return adunitandroid;
  }

  public void setAdunitandroid(String adunitandroid) {
    this.adunitandroid = adunitandroid;
  }

  public String getAdunitandroidtablet() {
    return adunitandroidtablet;
  }

  public void setAdunitandroidtablet(String adunitandroidtablet) {
    this.adunitandroidtablet = adunitandroidtablet;
  }

  public String getTargettingandroid() {
    return targettingandroid;
  }

  public void setTargettingandroid(String targettingandroid) {
    this.targettingandroid = targettingandroid;
  }

  /**
   * Returns the wrapper, possibly null, as do the other show getters; writing if
   * (card.getShowImage()) unboxes it and throws NullPointerException when the key was absent, so
   * check for null first.
   */
  public Boolean getShowImage() {
    return showImage;
  }

  public void setShowImage(Boolean showImage) {
    this.showImage = showImage;
  }

  public Boolean getShowSectionName() {
    return showSectionName;
  }

  public void setShowSectionName(Boolean showSectionName) {
    this.showSectionName = showSectionName;
  }

  public Boolean getShowHeadline() {
    return showHeadline;
  }

  public void setShowHeadline(Boolean showHeadline) {
    this.showHeadline = showHeadline;
  }

  public Boolean getShowListenIcon() {
    return showListenIcon;
  }

  public void setShowListenIcon(Boolean showListenIcon) {
    this.showListenIcon = showListenIcon;
  }

  public Boolean getShowBookmarkIcon() {
    return showBookmarkIcon;
  }

  public void setShowBookmarkIcon(Boolean showBookmarkIcon) {
    this.showBookmarkIcon = showBookmarkIcon;
  }

  public Boolean getShowShareIcon() {
    return showShareIcon;
  }

  public void setShowShareIcon(Boolean showShareIcon) {
    this.showShareIcon = showShareIcon;
  }

  public Boolean getShowAuthorName() {
    return showAuthorName;
  }

  public void setShowAuthorName(Boolean showAuthorName) {
    this.showAuthorName = showAuthorName;
  }

  public Section getSection() {
    return section;
  }

  public void setSection(Section section) {
    this.section = section;
  }

  public Map<String, Object> getValues() {
    return values;
  }

  public void setValues(Map<String, Object> values) {
    this.values = values;
  }

  /** The section a section card heads: its feed, name, and how many articles it shows. */
  public static class Section {
    private String feedGuid;
    private String sectionName;
    private Boolean showAuthorName;
    private Boolean showReadMore;
    /**
     * Integer wrapper: a missing articleCount is null, not 0, so code that unboxes it has to check
     * first.
     */
    private Integer articleCount;

    public String getFeedGuid() {
      return feedGuid;
    }

    public void setFeedGuid(String feedGuid) {
      this.feedGuid = feedGuid;
    }

    public String getSectionName() {
      return sectionName;
    }

    public void setSectionName(String sectionName) {
      this.sectionName = sectionName;
    }

    /**
     * Independent of the card's own showAuthorName field; setting one leaves the other unchanged.
     */
    public Boolean getShowAuthorName() {
      return showAuthorName;
    }

    public void setShowAuthorName(Boolean showAuthorName) {
      this.showAuthorName = showAuthorName;
    }

    public Boolean getShowReadMore() {
      return showReadMore;
    }

    public void setShowReadMore(Boolean showReadMore) {
      this.showReadMore = showReadMore;
    }

    public Integer getArticleCount() {
      return articleCount;
    }

    public void setArticleCount(Integer articleCount) {
      this.articleCount = articleCount;
    }

  }
}
