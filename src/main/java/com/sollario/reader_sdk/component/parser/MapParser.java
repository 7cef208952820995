package com.sollario.reader_sdk.component.parser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses each value of a JSON object with the item parser, into a map by key. Values the item
 * parser gives nothing for are left out.
 */
public class MapParser<T> {
    private final BasicParser<T> mItemParser;

    public MapParser(BasicParser<T> itemParser) {
        mItemParser = itemParser;
    }

    public HashMap<String, T> parse(JSONObject input) {
        if (input == null) return null;
        HashMap<String, T> result = new HashMap<>();
        Iterator<String> keys = input.keys();
        int position = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            T item = mItemParser.parse(input.opt(key), position++);
            if (item != null) result.put(key, item);
        }
        return result;
    }
}
