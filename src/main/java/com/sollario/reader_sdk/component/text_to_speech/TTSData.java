/*
 * Wraps one text-to-speech article as an audio item: an id, a headline, an image, the paragraphs
 * to speak, and an optional section and category. Length and position are counted in paragraphs
 * rather than time, so getDuration is the paragraph count and getPosition is the paragraph index
 * set through setPosition. Two items are equal exactly when their ids are equal.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import com.sollario.reader_sdk.component.audio.IAudioItem;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TTSData implements IAudioItem
{
    String guid;
    List<String> paragraphs;
    String headline;
    String imageUrl;
    String section;
    String category;
    int playIndex;

    /**
     * Leaves section and category null, so getGenre and getCategory return null until their
     * setters are called.
     */
    public TTSData(String guid, List<String> paragraphs, String headline, String imageUrl, int playIndex)
    {
        this.guid = guid;
        // The caller's list is stored by reference, so later changes to that list show up here.
        this.paragraphs = paragraphs;
        this.headline = headline;
        this.imageUrl = imageUrl;
        this.playIndex = playIndex;
    }

    public TTSData(String guid, List<String> paragraphs, String headline, String imageUrl, String section, int playIndex, String category) {
        this.guid = guid;
        this.paragraphs = paragraphs;
        this.headline = headline;
        this.imageUrl = imageUrl;
        this.playIndex = playIndex;
        this.section = section;
        this.category = category;
    }

    @Override
    public String getId() {
        return guid;
    }

    @Override
    public String getTitle() {
        return headline;
    }

    @Override
    public String getType()
    {
        return "audio_tts";
    }

    @Override
    public long getDuration() {
        // A null paragraph list reports a length of zero; three paragraphs report 3.
        if(paragraphs != null)
        {
            return paragraphs.size();
        }
        return 0;
    }

    @Override
    public String getGenre() {
        return getSection();
    }

    @Override
    public long getPosition() {
        // Index of the paragraph being read, in the same unit as getDuration.
        return playIndex;
    }

    @Override
    public String getImage() {
        return imageUrl;
    }

    public void setImage(String url){ imageUrl = url; }

    @Override
    public void setPosition(final int index){ playIndex = index;}

    public List<String> getParagraphs(){return this.paragraphs; }

    public void setParagraphs(List<String> paragraphs) { this.paragraphs = paragraphs; }

    public String getSection(){ return section; }
    public void setSection(String section){ this.section = section; }

    @Override
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Only objects of exactly this class can match, and then only the id is compared, so two
        // items with the same id but different text are equal.
        if (o == null || getClass() != o.getClass()) return false;

        TTSData data = (TTSData) o;

        return new EqualsBuilder()
                .append(guid, data.guid)
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the id alone, which keeps it consistent with equals.
        return new HashCodeBuilder(17, 37)
                .append(guid)
                .toHashCode();
    }
}
