package com.sollario.reader_sdk.component.parser;

/**
 * Runs the parsers, and keeps the one that template editions are parsed with.
 */
public interface IParserManager {
    void setTemplateEditionParser(BasicParser<?> parser);

    BasicParser<?> getTemplateEditionParser();

    /** The parser's result for the input; extras are for the parser's own use. */
    Object parse(BasicParser<?> parser, String input, Object extras);
}
