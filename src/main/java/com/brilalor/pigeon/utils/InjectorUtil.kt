/*
 * Builds view-model factories for user authentication, message templates and messages, each backed
 * by a repository obtained through getInstance with the shared MicroLogicNetwork.instance; each
 * property is a getter, so each read builds a new factory.
 */
package com.brilalor.pigeon.utils

import com.brilalor.pigeon.network.MicroLogicNetwork
import com.brilalor.pigeon.network.repository.MessageRepository
import com.brilalor.pigeon.network.repository.MsgTplRepository
import com.brilalor.pigeon.network.repository.UserAuthRepository
import com.brilalor.pigeon.network.vm.factory.MessageViewModelFactory
import com.brilalor.pigeon.network.vm.factory.MsgTplViewModelFactory
import com.brilalor.pigeon.network.vm.factory.UserAuthViewModelFactory

object InjectorUtil {
    //用户认证视图和视图模型
    val userAuthViewModelFactory: UserAuthViewModelFactory
        get() = UserAuthViewModelFactory(userAuthRepository)

    /**
     * Recomputed on every read, so whether callers share one repository depends on getInstance.
     */
    private val userAuthRepository: UserAuthRepository
        get() = UserAuthRepository.getInstance(MicroLogicNetwork.instance)

    //消息模板视图和视图模型
    val msgTplViewModelFactory: MsgTplViewModelFactory
        get() = MsgTplViewModelFactory(msgTplRepository)

    /**
     * Same getter pattern as the authentication repository.
     */
    private val msgTplRepository: MsgTplRepository
        get() = MsgTplRepository.getInstance(MicroLogicNetwork.instance)

    //消息视图和视图模型
    val msgViewModelFactory: MessageViewModelFactory
        get() = MessageViewModelFactory(msgRepository)

    /**
     * Same getter pattern as the authentication repository.
     */
    private val msgRepository: MessageRepository
        get() = MessageRepository.getInstance(MicroLogicNetwork.instance)

}
