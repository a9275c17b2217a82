package com.garberen.android.ui.pets

/**
 * A value being loaded: its status, the data once loaded, or the message of a failure.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    enum class Status { SUCCESS, ERROR, LOADING }

    /**
     * Only success carries data. Error and loading carry null data, and only error carries a
     * message.
     */
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?): Resource<T> = Resource(Status.ERROR, null, message)
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
    }
}
