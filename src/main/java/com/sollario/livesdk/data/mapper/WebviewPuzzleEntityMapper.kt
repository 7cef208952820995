/*
 * Copies the five puzzle fields across unchanged in both directions, by position rather than by
 * name.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.data.entity.WebviewPuzzleEntity
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.util.EntityMapper

/** Stored web-view puzzle <-> the puzzle the screens show. */
class WebviewPuzzleEntityMapper : EntityMapper<WebviewPuzzleEntity, PuzzleDetails> {

    /**
     * Arguments go by position in both methods: name, url and thumbnail are all String, so
     * reordering either class's parameters would swap them without a compile error.
     */
    override fun mapEntityToModel(model: WebviewPuzzleEntity): PuzzleDetails =
        PuzzleDetails(model.name, model.url, model.thumbnail, model.bookmarkStatus, model.date)

    override fun mapModelToEntity(model: PuzzleDetails): WebviewPuzzleEntity =
        WebviewPuzzleEntity(model.name, model.url, model.thumbnail, model.bookmarkStatus, model.date)
}
