/*
 * Stand-in for the comScore analytics SDK (com.comscore), which no public registry serves: just
 * the members the app calls. It keeps the publisher clients and view events it is given and
 * sends nothing.
 */
package com.comscore

object Analytics {

    private val configuration = Configuration()

    val viewEvents = mutableListOf<Map<String, String>?>()

    fun getConfiguration(): Configuration = configuration

    fun notifyViewEvent(properties: Map<String, String>?) {
        viewEvents.add(properties)
    }

    class Configuration {
        val clients = mutableListOf<PublisherConfiguration>()
        var validationMode = false
            private set

        fun addClient(client: PublisherConfiguration) {
            clients.add(client)
        }

        fun enableImplementationValidationMode() {
            validationMode = true
        }
    }
}

class PublisherConfiguration private constructor(val publisherId: String?, val secureTransmission: Boolean) {

    class Builder {
        private var publisherId: String? = null
        private var secure = false

        fun secureTransmission(secure: Boolean) = apply { this.secure = secure }

        fun publisherId(id: String?) = apply { publisherId = id }

        fun build() = PublisherConfiguration(publisherId, secure)
    }
}
