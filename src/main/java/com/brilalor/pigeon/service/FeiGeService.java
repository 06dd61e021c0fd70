/*
 * Subclasses the push SDK's PushService, adding and overriding nothing.
 */
package com.brilalor.pigeon.service;

import com.igexin.sdk.PushService;

public class FeiGeService extends PushService {
}
