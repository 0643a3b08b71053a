/*
 * Tests how UnityCommunicator dispatches Unity's JSON requests, each a message_type plus a payload
 * handed to handleNativeRequest. Results are read from the log. The NxSignal stub writes analytics
 * events as JSON under NxSignal, replies to Unity appear under Unity, and the communicator's own
 * messages appear under its tags. Before each test an activity is launched, the log cleared and
 * the SDK started in the sandbox environment.
 */
package com.lanlevel.bridge;

import static com.branelin.lqt.LQTGameActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branelin.lqt.LQTGameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityCommunicatorTest {

	@Before
	public void initSdk() {
		LQTGameActivity activity = Robolectric.buildActivity(LQTGameActivity.class).setup().get();
		// Clearing after setup drops the activity's launch-time Unity messages, so tests can
		// expect an empty Unity log.
		ShadowLog.clear();
		UnityCommunicator.initSDK(activity, "test-api-key", "sandbox");
	}

	/**
	 * Parses the newest NxSignal line. It throws if no event has been logged.
	 */
	private static JSONObject lastEvent() throws Exception {
		List<String> events = logs("NxSignal");
		return new JSONObject(events.get(events.size() - 1));
	}

	@Test
	public void initSdkStartsAnalyticsWithLaunchEvent() throws Exception {
		JSONObject launch = lastEvent();
		assertEquals("launch", launch.getString("event_type"));
		assertEquals("sandbox", launch.getString("environment"));
	}

	@Test
	public void customEventCarriesFieldsAndDefaultValues() throws Exception {
		// default_values adds fields to every later event. The NxSignal stub puts them in before
		// an event's own fields, so server=asia appears beside stage 3 and the device UUID.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"default_values\",\"payload\":{\"server\":\"asia\"}}");
		UnityCommunicator.handleNativeRequest(
				"{\"message_type\":\"custom_event\",\"payload\":{\"event_type\":\"battle_end\",\"fields\":{\"stage\":3}}}");
		JSONObject event = lastEvent();
		assertEquals("battle_end", event.getString("event_type"));
		assertEquals(3, event.getInt("stage"));
		assertEquals("asia", event.getString("server"));
		assertFalse(event.getString("device_uuid").isEmpty());
	}

	@Test
	public void setOptionsControlsLogging() {
		String unknown = "{\"message_type\":\"no_such_type\",\"payload\":{}}";
		// With logging off, even the verbose level writes nothing for the unknown type.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"set_options\",\"payload\":{\"log_level\":\"verbose\",\"logging_enabled\":false}}");
		UnityCommunicator.handleNativeRequest(unknown);
		assertTrue(logs("UnityCommunicator").isEmpty());

		// With logging on at warn, the unknown type is expected to give exactly one line under the
		// UnityCommunicator tag.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"set_options\",\"payload\":{\"log_level\":\"warn\",\"logging_enabled\":true}}");
		UnityCommunicator.handleNativeRequest(unknown);
		assertEquals(1, logs("UnityCommunicator").size());
		// Restores verbose logging, because NxLogger keeps its settings in static fields that
		// would carry into later tests.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"set_options\",\"payload\":{\"log_level\":\"verbose\",\"logging_enabled\":true}}");
	}

	@Test
	public void deviceIdRequestAnswersUnityWithTheSameUuid() throws Exception {
		String request = "{\"message_type\":\"send_nexon_device_id_request\",\"payload\":{}}";
		UnityCommunicator.handleNativeRequest(request);
		UnityCommunicator.handleNativeRequest(request);
		List<String> replies = logs("Unity");
		// Two requests give two identical replies, so the id stays the same across calls.
		assertEquals(2, replies.size());
		String prefix = "NativeSystemObject.nativeCallBack: ";
		assertEquals(replies.get(0), replies.get(1));
		JSONObject reply = new JSONObject(replies.get(0).substring(prefix.length()));
		assertEquals("send_nexon_device_id_response", reply.getString("message_type"));
		// The reply's nexon_device_id must match the device_uuid in analytics events. The
		// NxSDKGeneratedValues stub makes that UUID once per process.
		assertEquals(lastEvent().getString("device_uuid"), reply.getJSONObject("payload").getString("nexon_device_id"));
	}

	@Test
	public void badRequestsAreLoggedAndSendNothing() {
		int events = logs("NxSignal").size();
		// Malformed JSON and a request without a payload are each expected to log one line under
		// the class's full name. That tag differs from the short one above, and neither request
		// sends an event or a reply.
		UnityCommunicator.handleNativeRequest("{not json");
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"custom_event\"}");
		assertEquals(2, logs(UnityCommunicator.class.getName()).size());
		assertEquals(events, logs("NxSignal").size());
		assertTrue(logs("Unity").isEmpty());
	}

	@Test
	public void registeredHandlerReceivesItsTypesInOrder() {
		final List<String> received = new ArrayList<String>();
		UnityCommunicator.getInstance().registerMessageHandler(new UnityMessageHandler() {
			@Override
			public void receiveMessageFromUnity(String msgType, Map<String, Object> payload) {
				// Records the NxSignal event count at the moment of each call, which shows whether
				// a message's event is logged before its handler runs.
				received.add(msgType + ":" + payload.get("event_type") + ":" + logs("NxSignal").size());
			}

			@Override
			public List<String> getMessageTypeList() {
				return Arrays.asList("custom_event", "shop_open");
			}
		});
		int events = logs("NxSignal").size();
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"shop_open\",\"payload\":{\"event_type\":\"gems\"}}");
		UnityCommunicator.handleNativeRequest(
				"{\"message_type\":\"custom_event\",\"payload\":{\"event_type\":\"buy\",\"fields\":{}}}");
		// shop_open sees the count unchanged, while custom_event sees one more. So the custom
		// event is logged before its handler is called, and handlers get the types in request
		// order.
		assertEquals(Arrays.asList("shop_open:gems:" + events, "custom_event:buy:" + (events + 1)), received);
	}
}
