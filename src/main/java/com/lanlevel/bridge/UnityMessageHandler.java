package com.lanlevel.bridge;

import java.util.List;
import java.util.Map;

/**
 * Receives the messages from Unity of the types it lists, once registered with
 * {@link UnityCommunicator#registerMessageHandler(UnityMessageHandler)}.
 */
public interface UnityMessageHandler {

    void receiveMessageFromUnity(String msgType, Map<String, Object> payload);

    List<String> getMessageTypeList();
}
