package com.lanlevel.bridge;

import android.app.Activity;
import android.util.Log;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for communicating between Unity and Android
 */
public class UnityCommunicator implements UnityMessageHandler{
    private static String TAG = UnityCommunicator.class.getSimpleName();
    public final static String KEY_MSG_TYPE = "message_type";
    public final static String KEY_PAYLOAD = "payload";
    public static final String NEXON_DEVICE_ID = "nexon_device_id";
    private static UnityCommunicator currentInstance = null;
    private Map<String, List<UnityMessageHandler>> messageHandlers;
    private static final String NATIVE_MESSAGE_TYPE_DEFAULT_VALUES = "default_values";
    private static final String NATIVE_MESSAGE_TYPE_CUSTOM_EVENT = "custom_event";
    private static final String NATIVE_MESSAGE_TYPE_SET_OPTIONS = "set_options";
    private static final String MSG_SEND_NEXON_DEVICE_ID_REQUEST = "send_nexon_device_id_request";
    private static final String MSG_SEND_NEXON_DEVICE_ID_RESPONSE = "send_nexon_device_id_response";
    private List <String> msgTypeList;


    /**
     * Lazily creates the one shared instance on first use. Every static entry point goes through
     * here, so the instance's own handler registration always exists before dispatch.
     */
    public static UnityCommunicator getInstance() {
        if (currentInstance == null) {
            currentInstance = new UnityCommunicator();
        }
        return currentInstance;
    }

    /**
     * Entry point for raw JSON strings from Unity. Dispatch to handlers runs on the calling
     * thread.
     */
    public static void handleNativeRequest(String rawRequest){
        UnityCommunicator.getInstance().proccessUnityRequest(rawRequest);
    }

    public static void initSDK(Activity mainActivity, String apiKey, String env){
        // Called first so the instance and its self-registration exist before the SDK starts.
        UnityCommunicator.getInstance();
        NxSignalOptions options = new NxSignalOptions();
        options.setEnvironment(env);
        options.setAutoTrackLaunchEvents(true);
        options.setOutputLoggingToConsole(true);
        options.setForce(true);

        NxSignal.start(mainActivity, apiKey, options);

        // Runs after NxSignal.start so the manager records the already running activity as
        // resumed.
        NxActivityManager.getInstance().onResumeUpdate(mainActivity);

    }
    public static void sendMessageToUnity(JSONObject message) {
        // Unity delivers this string to method nativeCallBack on the GameObject named
        // NativeSystemObject.
        UnityPlayer.UnitySendMessage("NativeSystemObject", "nativeCallBack", message.toString());

    }
    private UnityCommunicator() {
        NxLogger.verbose(TAG, "%s woke up.", getClass().getCanonicalName());
        messageHandlers = new HashMap<String, List<UnityMessageHandler>>();
        msgTypeList = new ArrayList<String>();
        msgTypeList.add(NATIVE_MESSAGE_TYPE_DEFAULT_VALUES);
        msgTypeList.add(NATIVE_MESSAGE_TYPE_CUSTOM_EVENT);
        msgTypeList.add(NATIVE_MESSAGE_TYPE_SET_OPTIONS);
        msgTypeList.add(MSG_SEND_NEXON_DEVICE_ID_REQUEST);
        // The list must be filled before this call, because registration reads it to pick which
        // types reach this instance.
        registerMessageHandler(this);

    }

    /**
     * Handlers are appended per type, and delivery follows registration order. Registering the
     * same handler twice makes it receive each message twice.
     */
    public void registerMessageHandler(UnityMessageHandler msgHandler) {

        List< String > messageList = msgHandler.getMessageTypeList();
        for (String messageType : messageList){
            List <UnityMessageHandler> handlerList = messageHandlers.get(messageType);
            if (handlerList == null){
                handlerList = new ArrayList<UnityMessageHandler>();
                messageHandlers.put(messageType, handlerList);
            }
            handlerList.add(msgHandler);
        }
    }

    /**
     * Expects {"message_type": ..., "payload": {...}}. Malformed JSON or a missing key is only
     * logged, and nothing is sent back. An unregistered type only logs a warning.
     */
    public void proccessUnityRequest(String rawMessage)  {
        try {
            JSONObject requestObj = new JSONObject(rawMessage);
            String msgType = requestObj.getString(KEY_MSG_TYPE);
            Map<String, Object> payload = NxUtils.convertJSONObjectToMap(requestObj.getJSONObject(KEY_PAYLOAD));
            List <UnityMessageHandler> handlers = messageHandlers.get(msgType);
            if (handlers != null){
                for(UnityMessageHandler handler : handlers) {
                    handler.receiveMessageFromUnity(msgType, payload);
                }
            }
            else
                NxLogger.warn(TAG, "Message from Native with no handler registered for msgType:" + msgType);
        } catch (JSONException ex) {
            Log.i(UnityCommunicator.class.getName(), ex.toString());
        }
    }


    @Override
    public void receiveMessageFromUnity(String msgType, Map<String, Object> payload) {
        // Matching here ignores case, but the map lookup in proccessUnityRequest is exact. Only
        // exact-case types ever arrive here.
        if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_CUSTOM_EVENT)){
            // "fields" must be present as a JSONObject. Any other value type fails the cast.
            Map<String, Object> fields = NxUtils.convertJSONObjectToMap((JSONObject) payload.get("fields"));
            NxSignal.reportCustomEvent((String) payload.get("event_type"), fields, null);
        }
        else if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_DEFAULT_VALUES)){
            NxSignal.setGlobalDefaultValues(payload);

        }
        else if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_SET_OPTIONS)){
            // log_level must be a String and logging_enabled a Boolean, or the casts throw.
            String logLevel = (String)payload.get("log_level");
            Boolean loggingEnabled = (Boolean) payload.get("logging_enabled");
            NxSignalOptions options = new NxSignalOptions();
            options.setOutputLoggingToConsole(loggingEnabled);
            options.setLogLevel(logLevel);
            NxSignal.setOptions(options);
        }
        else if (msgType.equalsIgnoreCase(MSG_SEND_NEXON_DEVICE_ID_REQUEST)){
            String nexonDeviceId = NxSDKGeneratedValues.getInstance().getUUID();
            // Reply shape:
            // {"message_type":"send_nexon_device_id_response","payload":{"nexon_device_id":<uuid>}}.
            JSONObject message = new JSONObject();
            JSONObject deviceIdPayload = new JSONObject();
            try {
                deviceIdPayload.put(NEXON_DEVICE_ID, nexonDeviceId);
                message.put(KEY_MSG_TYPE, MSG_SEND_NEXON_DEVICE_ID_RESPONSE);
                message.put(KEY_PAYLOAD, deviceIdPayload);
                sendMessageToUnity(message);
            } catch (JSONException e) {
                NxLogger.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public List<String> getMessageTypeList() {
        // Returns the live list, so changes to it affect later registrations.
        return msgTypeList;
    }
}
