package com.sollario.reader_sdk.component.text_to_speech;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an article's text (plain or HTML) into the paragraphs read aloud one by one.
 */
public class TTSDataParser {

    /**
     * The paragraphs of the text: split at blank lines and at HTML paragraph, heading, list-item
     * and line-break ends, with tags and entities removed and empty paragraphs left out.
     */
    public static List<String> parseBodyContentAsText(String body) {
        List<String> paragraphs = new ArrayList<>();
        if (body == null) return paragraphs;
        String marked = body
                .replaceAll("(?i)</(p|div|h[1-6]|li|blockquote)>", "\n\n")
                .replaceAll("(?i)<br\\s*/?>", "\n\n");
        for (String part : marked.split("\\n\\s*\\n")) {
            String text = Html.fromHtml(part, Html.FROM_HTML_MODE_LEGACY).toString()
                    .replace('\u00a0', ' ')
                    .replaceAll("\\s+", " ")
                    .trim();
            if (!text.isEmpty()) paragraphs.add(text);
        }
        return paragraphs;
    }
}
