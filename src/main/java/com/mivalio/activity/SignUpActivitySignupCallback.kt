package com.mivalio.activity

/**
 * What a sign-up response handler hands to SignUpActivitySignupSuccessListener: the sign-up screen
 * and the ipConfig JSON that was sent with the sign-up.
 */
interface SignUpActivitySignupCallback {
    val activity: SignUpActivity
    val ipConfigObject: Any?
}
