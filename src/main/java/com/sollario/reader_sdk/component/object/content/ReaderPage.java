package com.sollario.reader_sdk.component.object.content;

/**
 * A page of a replica edition.
 */
public class ReaderPage extends BaseReaderPage {
}
