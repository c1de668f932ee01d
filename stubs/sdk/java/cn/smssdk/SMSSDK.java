// Stand-in for the SMS verification service (it can't be had here): getVerificationCode makes a
// random code for the phone and writes it to the log (tag SMSSDK) as the SMS it stands for;
// submitVerificationCode accepts only the code issued for that phone. Callbacks come from a
// background thread: event 2 = code sent, 3 = code checked; result -1 = success.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/** A new process starts with no handlers and no codes issued. */
	public static synchronized void initSDK(Context context, String appKey, String appSecret) {
		handlers.clear();
		codes.clear();
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			codes.put(country + phone, code);
		}
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": " + code);
		deliver(2, -1, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String issued;
		synchronized (SMSSDK.class) {
			issued = codes.get(country + phone);
		}
		if (issued != null && issued.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			deliver(3, -1, data);
		} else {
			deliver(3, 0, new Throwable("wrong verification code"));
		}
	}

	private static void deliver(final int event, final int result, final Object data) {
		final List<EventHandler> current;
		synchronized (SMSSDK.class) {
			current = new ArrayList<EventHandler>(handlers);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : current) {
					handler.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
