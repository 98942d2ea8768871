// Stand-in for the host platform's push notification listener filtered by module and type.
package com.garvozo.ignition.client.gateway_interface;

import com.garvozo.ignition.common.gateway.messages.PushNotification;

public interface FilteredPushNotificationListener {
    String getModuleId();

    String getMessageType();

    void receive(PushNotification notification);
}
