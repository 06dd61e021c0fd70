/*
 * Declares a DAO with one method that takes no argument and returns nothing;
 * MicroLogicDatabase.userRegisterDao hands it out.
 */
package com.brilalor.pigeon.network.dao

class UserRegisterDao {

    fun smsCaptcha() {

    }
}
