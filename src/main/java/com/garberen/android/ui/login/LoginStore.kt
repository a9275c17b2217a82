package com.garberen.android.ui.login

/**
 * Who the sign-in is about: the user found, or the request made for a resident who was not.
 */
class LoginStore {
    /**
     * Null until a user is found.
     */
    var userId: String? = null
    /**
     * Null unless a request was made for a resident who was not found.
     */
    var userRequestId: String? = null
}
