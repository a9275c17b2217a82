// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid): the results a link
// session returns to the host.
package com.pelleza.link.result

import android.os.Parcel
import android.os.Parcelable

/** The account was linked: the public token to exchange, and the session's metadata as JSON. */
class LinkSuccess(val publicToken: String, val metadata: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(publicToken)
        dest.writeString(metadata)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LinkSuccess> {
        override fun createFromParcel(source: Parcel) = LinkSuccess(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<LinkSuccess>(size)
    }
}

/** What went wrong in a session. */
class LinkError(val errorCode: String, val errorMessage: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(errorCode)
        dest.writeString(errorMessage)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LinkError> {
        override fun createFromParcel(source: Parcel) = LinkError(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<LinkError>(size)

        fun fromException(e: Exception?): LinkError =
            LinkError("INTERNAL_ERROR", e?.message ?: e?.javaClass?.simpleName ?: "Unknown error")
    }
}

/** Where the user left the session: its status and id, when the server gave them. */
class LinkExitMetadata(val status: String? = null, val linkSessionId: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(linkSessionId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LinkExitMetadata> {
        override fun createFromParcel(source: Parcel) = LinkExitMetadata(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<LinkExitMetadata>(size)
    }
}

/** The session ended without a link: by the user (no error) or by an error. */
class LinkExit(val error: LinkError? = null, val metadata: LinkExitMetadata = LinkExitMetadata()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(error, flags)
        dest.writeParcelable(metadata, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LinkExit> {
        override fun createFromParcel(source: Parcel) = LinkExit(
            source.readParcelable(LinkError::class.java.classLoader),
            source.readParcelable(LinkExitMetadata::class.java.classLoader)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<LinkExit>(size)
    }
}
