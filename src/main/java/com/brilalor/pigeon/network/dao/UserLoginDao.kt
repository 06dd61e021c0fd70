/*
 * Declares an empty DAO class, handed out by MicroLogicDatabase.userLoginDao.
 */
package com.brilalor.pigeon.network.dao

class UserLoginDao {

}
