/*
 * Login response data; each field is nullable, defaulting to null.
 */
package com.raldalor.signin.bean

/**
 * The login answer's data; the session token is accessToken.token.
 */
data class TokenBean(var accessToken: AccessToken? = null) {
    data class AccessToken(var token: String? = null)
}
