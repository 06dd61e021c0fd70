/*
 * Holds one shared instance each of InfoMsgDao, UserRegisterDao and UserLoginDao, creating each
 * one the first time its property is read. Later reads return that same object, so callers need no
 * setup call before use.
 */
package com.brilalor.pigeon.network.dao

object MicroLogicDatabase {
    private var infoMsgDaoInstance:InfoMsgDao? = null
    val infoMsgDao: InfoMsgDao
        get() {
            // Only the first read builds the object, and the field is never set back to null.
            if (infoMsgDaoInstance == null) {
                infoMsgDaoInstance = InfoMsgDao()
            }
            return infoMsgDaoInstance!!
        }

    private var userRegisterDaoInstance:UserRegisterDao? = null
    val userRegisterDao: UserRegisterDao
        get() {
            if (userRegisterDaoInstance == null) {
                userRegisterDaoInstance = UserRegisterDao()
            }
            return userRegisterDaoInstance!!
        }

    private var userLoginDaoInstance: UserLoginDao? = null
    val userLoginDao: UserLoginDao
        get() {
            if (userLoginDaoInstance == null) {
                userLoginDaoInstance = UserLoginDao()
            }
            return userLoginDaoInstance!!
        }

}
