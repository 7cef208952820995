/*
 * Runs a given parser over JSON text on the caller's thread, and holds the parser chosen for
 * template editions. Any RuntimeException from the parser is reported through
 * ReaderManager.reportError with the parser's class name, and the caller gets null.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Parses with the given parser; a parser that throws gives null (and the error is reported).
 */
public class PSParserManager implements IParserManager {
    private BasicParser<?> mTemplateEditionParser;

    @Override
    public void setTemplateEditionParser(BasicParser<?> parser) {
        mTemplateEditionParser = parser;
    }

    @Override
    public BasicParser<?> getTemplateEditionParser() {
        return mTemplateEditionParser;
    }

    @Override
    public Object parse(BasicParser<?> parser, String input, Object extras) {
        // A null parser or null input returns null without reporting an error. extras is not
        // passed on to the parser.
        if (parser == null || input == null) return null;
        try {
            // -1 tells the parser that this input is not an item in a list.
            return parser.parse(input, -1);
        } catch (RuntimeException e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, parser.getClass().getSimpleName(), e));
            return null;
        }
    }
}
