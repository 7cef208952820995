package com.sollario.livesdk.util

/** Converts between a stored or received form E and the model M the app works with. */
interface EntityMapper<E, M> {
    fun mapEntityToModel(model: E): M
    fun mapModelToEntity(model: M): E
}
