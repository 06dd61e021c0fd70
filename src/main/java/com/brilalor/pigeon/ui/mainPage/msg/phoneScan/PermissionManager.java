package com.brilalor.pigeon.ui.mainPage.msg.phoneScan;

/**
 * 权限管理
 */
public final class PermissionManager {

}
