package com.sollario.reader_sdk.component.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers. parse() reads the input (a JSONObject, a JSONArray or JSON text) into
 * mRootJson or mRootJsonArray; subclasses call it first, then build mResult from them.
 */
public abstract class BasicParser<T> {
    protected JSONObject mRootJson;
    protected JSONArray mRootJsonArray;
    protected T mResult;

    /** Reads the input; position is the index of the input in a list, -1 for none. */
    public T parse(Object input, int position) {
        mRootJson = null;
        mRootJsonArray = null;
        mResult = null;
        if (input instanceof JSONObject) {
            mRootJson = (JSONObject) input;
        } else if (input instanceof JSONArray) {
            mRootJsonArray = (JSONArray) input;
        } else if (input != null) {
            String text = input.toString().trim();
            try {
                if (text.startsWith("[")) mRootJsonArray = new JSONArray(text);
                else if (text.startsWith("{")) mRootJson = new JSONObject(text);
            } catch (JSONException e) {
                // not JSON: both stay null
            }
        }
        return mResult;
    }

    public T getResult() {
        return mResult;
    }
}
