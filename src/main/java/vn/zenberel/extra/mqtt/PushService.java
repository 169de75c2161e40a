/*
 * Runs as a started service that holds one MQTT connection. actionStart and actionStop send
 * intents to onStartCommand, which queues a connect on a single worker thread. Stopping queues a
 * disconnect before the worker shuts down. The client calls messageArrived on its own thread, and
 * that method maps each type code to a broadcast action. mClient is only touched by tasks on the
 * worker, so connect and disconnect never overlap.
 */
package vn.zenberel.extra.mqtt;

import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Receives the push messages of the discussion screens over MQTT: subscribes to
 * MQTT_CLIENT_ID + "/" + the device id kept in preferences "PushService" under "deviceID", and
 * turns each message into a broadcast. A message is a one-character type code (TYPE_*) followed
 * by a URL-encoded JSON array, which the broadcast carries in extra "message".
 */
public class PushService extends Service implements MqttCallback {
	private static final String tag = PushService.class.getName();

	/** Topic prefix, set per app by Common.config. */
	public static String MQTT_CLIENT_ID = "chat";

	/** New discussion post: broadcast "vn.zenberel.discuss". */
	public static final String TYPE_DISCUSS = "1";
	/** A user came online: broadcast "vn.zenberel.discuss.user" with int extra "status" 2. */
	public static final String TYPE_USER_ONLINE = "2";
	/** A user went offline: broadcast "vn.zenberel.discuss.user" with int extra "status" 3. */
	public static final String TYPE_USER_OFFLINE = "3";
	/** Private message: broadcast "vn.zenberel.discuss.main". */
	public static final String TYPE_MESSAGE = "4";
	/** The app's own signature permission, which the discussion screens' receivers require before API 33. */
	public static final String PERMISSION = "vn.bradadex.application24.permission.MESSAGE";

	private static final String MQTT_URL = "tcp://push.portal.example:1883";
	private static final String ACTION_START = PushService.class.getName() + ".START";
	private static final String ACTION_STOP = PushService.class.getName() + ".STOP";

	/** Connecting and disconnecting run here, one after the other, off the UI thread. */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private MqttClient mClient;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_START);
		context.startService(i);
	}

	public static void actionStop(Context context) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_STOP);
		context.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the sticky service, falls through to the
		// connect path.
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String deviceId = getSharedPreferences("PushService", MODE_PRIVATE).getString(
				"deviceID", null);
		// Without a stored device id nothing connects, but the service stays started.
		if (deviceId != null) {
			// The topic is built at each start command, so a change of MQTT_CLIENT_ID applies from
			// the next start.
			final String topic = MQTT_CLIENT_ID + "/" + deviceId;
			mWorker.execute(new Runnable() {
				@Override
				public void run() {
					connect(topic);
				}
			});
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		});
		// shutdown only refuses new tasks; the queued disconnect still runs.
		mWorker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void connect(String topic) {
		// A repeated start while connected does nothing. A client that lost its connection is
		// closed and replaced.
		if (mClient != null && mClient.isConnected()) {
			return;
		}
		disconnect();
		try {
			// Each connection gets a fresh random client id and in-memory persistence, so nothing
			// survives between connections.
			mClient = new MqttClient(MQTT_URL, MqttClient.generateClientId(),
					new MemoryPersistence());
			mClient.setCallback(this);
			mClient.connect();
			mClient.subscribe(topic);
		} catch (MqttException e) {
			Log.e(tag, e.toString());
		}
	}

	private void disconnect() {
		if (mClient == null) {
			return;
		}
		try {
			if (mClient.isConnected()) {
				mClient.disconnect();
			}
			mClient.close();
		} catch (MqttException e) {
			Log.e(tag, e.toString());
		}
		mClient = null;
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		String payload = new String(message.getPayload(), "UTF-8");
		// An empty payload has no type code and is dropped.
		if (payload.length() == 0) {
			return;
		}
		// Example: payload "4" followed by an encoded array becomes a "vn.zenberel.discuss.main"
		// broadcast whose "message" is the decoded array.
		String type = payload.substring(0, 1);
		Intent intent;
		if (TYPE_DISCUSS.equals(type)) {
			intent = new Intent("vn.zenberel.discuss");
		} else if (TYPE_USER_ONLINE.equals(type) || TYPE_USER_OFFLINE.equals(type)) {
			intent = new Intent("vn.zenberel.discuss.user");
			// The type character itself becomes the status: 2 for online, 3 for offline.
			intent.putExtra("status", Integer.parseInt(type));
		} else if (TYPE_MESSAGE.equals(type)) {
			intent = new Intent("vn.zenberel.discuss.main");
		} else {
			Log.w(tag, "unknown message type " + type);
			return;
		}
		try {
			// URLDecoder also turns "+" into a space, and a malformed percent sequence throws
			// IllegalArgumentException.
			intent.putExtra("message", URLDecoder.decode(payload.substring(1), "UTF-8"));
		} catch (IllegalArgumentException e) {
			// A throw here would make the client drop the connection.
			Log.w(tag, "bad message: " + payload);
			return;
		}
		sendBroadcast(intent);
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Only logged. The next start command finds the client disconnected and reconnects.
		Log.w(tag, "connection lost: " + cause);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
