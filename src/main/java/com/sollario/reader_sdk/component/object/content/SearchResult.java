package com.sollario.reader_sdk.component.object.content;

/**
 * One hit of a search in an edition.
 */
public class SearchResult extends BaseContent {
}
