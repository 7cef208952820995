package com.sollario.timessdk.data.model;

import java.util.ArrayList;

/**
 * The file list of a published edition (first stage of its download).
 */
public class PublishedEditionContentModel extends ArrayList<PublishedEditionContentModelItem> {
}
