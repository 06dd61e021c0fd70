/*
 * Both classes here are empty, with no fields or behaviour.
 */
package com.brilalor.pigeon.model

/**
 * 消息列表
 */
class MessageModel {

    class Message
}
