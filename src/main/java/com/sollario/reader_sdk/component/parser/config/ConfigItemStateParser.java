/*
 * Turns one toolbar item state (a JSON object, or JSON text read through BasicParser) into a
 * PSConfigItemState. Missing or JSON-null strings become null, and colour strings go through
 * ColourUtils.convertRgbToColour. An optional "action" object becomes a PSConfigAction whose args
 * map copies every key of "args" unchanged.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.utilities.ColourUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses a toolbar item state: {"label", "url" (or "icon"), "enabled", "backgroundColor",
 * "textColor", "tintColor" (rgb strings), "action": {"name", "args": {...}}}.
 */
public class ConfigItemStateParser extends BasicParser<PSConfigItemState> {

    public ConfigItemStateParser() {
    }

    @Override
    public PSConfigItemState parse(Object input, int position) {
        super.parse(input, position);
        // Input that is not a JSON object (a JSON array, non-JSON text or null) gives null and
        // leaves mResult null.
        if (mRootJson == null) return null;
        PSConfigItemState state = new PSConfigItemState();
        state.setLabel(optString(mRootJson, "label"));
        String url = optString(mRootJson, "url");
        // "url" wins, and "icon" is read only when "url" is missing or JSON null. For example,
        // {"icon":"a.png"} gives the URL "a.png".
        state.setUrl(url != null ? url : optString(mRootJson, "icon"));
        // An item is enabled unless "enabled" says false. A value that is neither a boolean nor
        // the text true or false also falls back to true.
        state.setEnabled(mRootJson.optBoolean("enabled", true));
        state.setBackgroundColor(ColourUtils.convertRgbToColour(optString(mRootJson, "backgroundColor")));
        state.setTextColor(ColourUtils.convertRgbToColour(optString(mRootJson, "textColor")));
        state.setTintColor(ColourUtils.convertRgbToColour(optString(mRootJson, "tintColor")));
        JSONObject actionJson = mRootJson.optJSONObject("action");
        if (actionJson != null) {
            PSConfigAction action = new PSConfigAction();
            action.setName(optString(actionJson, "name"));
            // The args map is always created, so an action without "args" still gets an empty map
            // and not null.
            HashMap<String, Object> args = new HashMap<>();
            JSONObject argsJson = actionJson.optJSONObject("args");
            if (argsJson != null) {
                Iterator<String> keys = argsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep their org.json types (String, Integer, JSONObject, JSONArray,
                    // JSONObject.NULL), so a nested object stays a JSONObject.
                    args.put(key, argsJson.opt(key));
                }
            }
            action.setArgs(args);
            state.setAction(action);
        }
        mResult = state;
        return mResult;
    }

    private static String optString(JSONObject json, String key) {
        // isNull is checked first because optString turns a JSON null into the text "null". This
        // way both a missing key and a null value give Java null.
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
