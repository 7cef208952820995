package com.sollario.livesdk.data.model;

/**
 * How an article's card is shown; only the section the article's feed belongs to so far.
 * Java, because callers read both getSection() and .section.
 */
public class CardInfo {

    private Section section;

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /** The section of the feed the article came from. */
    public static class Section {
        private String feedGuid;
        private String sectionName;

        public String getFeedGuid() {
            return feedGuid;
        }

        public String getSectionName() {
            return sectionName;
        }
    }
}
