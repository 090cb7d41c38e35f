/*
 * Contract for a component that delivers one unified push message.
 */
package com.inet.xportal.unifiedpush.sender;

import com.inet.xportal.unifiedpush.sender.message.UnifiedPushMessage;

public interface SenderService
{
    void send(UnifiedPushMessage message);
}
