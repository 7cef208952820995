package com.sollario.reader_sdk.component.object.content;

/**
 * A publication as the content manager returns it.
 */
public class ReaderPublication extends PublicationModel {
}
