/*
 * Turns a popup JSON object into a PopupContentObject with a URL and a body. The body comes from
 * the first of "body", "content" or "text" that is present and not JSON null. That same string is
 * stored as both the body and the content.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Parses a replica article popup: {"url", "body"} (body also read from "content" or "text").
 */
public class PopupContentParser extends BasicParser<PopupContentObject> {
    private final Object mExtras;

    public PopupContentParser(Object extras) {
        mExtras = extras;
    }

    @Override
    public PopupContentObject parse(Object input, int position) {
        super.parse(input, position);
        // Input that is not a JSON object gives null.
        if (mRootJson == null) return null;
        PopupContentObject popup = new PopupContentObject();
        popup.setUrl(mRootJson.isNull("url") ? null : mRootJson.optString("url", null));
        String body = null;
        // The array order sets the priority, so {"content":"a","text":"b"} gives "a". A key
        // holding JSON null is skipped like a missing one, and with none present the body stays
        // null.
        for (String key : new String[]{"body", "content", "text"}) {
            if (!mRootJson.isNull(key)) {
                body = mRootJson.optString(key, null);
                break;
            }
        }
        popup.setBody(body);
        popup.setContent(body);
        mResult = popup;
        return mResult;
    }
}
