// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.link.internal.exceptions

class PlaidLinkInvalidResultCodeException(resultCode: Int) : Exception("Invalid link result code $resultCode")

object PlaidNotInitializedException : Exception("The link SDK is not initialised")

object PlaidNoNetworkException : Exception("No network connection")
