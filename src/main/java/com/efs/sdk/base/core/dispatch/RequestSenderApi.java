/*
 * Sends one packet; deleteAfterSend asks to remove its file after a successful send.
 */
package com.efs.sdk.base.core.dispatch;

import com.efs.sdk.base.core.model.RequestPacket;
import com.efs.sdk.base.http.HttpResponse;

public interface RequestSenderApi {
    HttpResponse send(RequestPacket requestPacket, boolean deleteAfterSend);
}
