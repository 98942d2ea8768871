// Stand-in for the host platform's push notification message.
package com.garvozo.ignition.common.gateway.messages;

import java.io.Serializable;

/** A message from the gateway to the designer; the message is Java-serialized. */
public class PushNotification implements Serializable {
    private final String moduleId;
    private final String messageType;
    private final byte[] message;

    public PushNotification(String moduleId, String messageType, byte[] message) {
        this.moduleId = moduleId;
        this.messageType = messageType;
        this.message = message;
    }

    public String getModuleId() { return moduleId; }

    public String getMessageType() { return messageType; }

    public byte[] getMessage() { return message; }
}
