// Stand-in for the host platform's typed push notification listener.
package com.garvozo.ignition.client.gateway_interface;

import java.util.function.Consumer;

public interface PushNotificationListener<T> {
    String getModuleId();

    String getMessageType();

    void receive(T message);

    static <T> PushNotificationListener<T> of(String moduleId, String messageType, Consumer<T> consumer) {
        return new PushNotificationListener<T>() {
            public String getModuleId() { return moduleId; }
            public String getMessageType() { return messageType; }
            public void receive(T message) { consumer.accept(message); }
        };
    }
}
