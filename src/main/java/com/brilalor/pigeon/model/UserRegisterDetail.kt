/*
 * Immutable data class carrying one captcha string, compared by value through Kotlin's generated
 * equals.
 */
package com.brilalor.pigeon.model

data class UserRegisterDetail (
        //验证码
        val captcha:String
)
