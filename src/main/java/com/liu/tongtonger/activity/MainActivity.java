/*
 * Runs the order-grabbing screen: onCreate sets up a side menu, a location client and a socket.io
 * connection, and button taps send hand-built JSON strings to the server. Socket replies arrive
 * off the main thread, are passed to mHandler as SOCKET_EVENT or SOCKET_ERROE messages, and
 * processData switches on each reply's eventtype to show orders, drop a grabbed order or return to
 * the introduction panel. Going online starts a Timer whose task posts what=1 to handler every 10
 * seconds, so orders are requested again on the main thread. Location fixes fill latitude and
 * longitude, which going online needs, and are also sent to the server.
 */
package com.liu.tongtonger.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.liu.tongtonger.R;
import com.liu.tongtonger.adapter.GrabOrderAdapter;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.SocketConstant;
import com.liu.tongtonger.fragment.LeftFragment;
import com.liu.tongtonger.util.DialogUtil;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.util.PreferenceUtils;
import com.liu.tongtonger.view.LoadingDialog;
import com.liu.tongtonger.view.MyListView;
import com.umeng.update.UmengUpdateAgent;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "MainActivity";
	private Fragment mContent;
	private ImageView topButton;
	private TextView topTextView;
	private LoadingDialog dialog;
	private long mExitTime;
	private Button btn_online, btn_orders, btn_offline;
	private RelativeLayout layout_introduce, layout_orders;
	private MyListView list_orders;
	private JSONArray jsonArray;
	private GrabOrderAdapter adapter;
	private String phone = "";
	/**
	 * Message codes for mHandler, kept apart from the what=1 code that handler uses for polling.
	 */
	private static final int SOCKET_ERROE = 300000;
	private static final int SOCKET_EVENT = 300001;
	/**
	 * Compared as strings against respcode in processData; RESULT_OTHER is accepted next to
	 * RESULT_SUCCESS only for grab results.
	 */
	private static final String RESULT_SUCCESS = "100000";
	private static final String RESULT_ERROE = "100001";
	private static final String RESULT_OTHER = "100002";

	// 用户定位
	private LocationClient mLocClient;
	/**
	 * Boxed so that null means no location fix has arrived yet; onClick will not go online while
	 * either value is null.
	 */
	private Double latitude;
	private Double longitude;
	public MyLocationListenner myListener = new MyLocationListenner();
	private Socket mSocket;
	{
		// The socket is created when the activity object is built, before onCreate; a malformed
		// server URL makes construction fail with a RuntimeException.
		try {
			mSocket = IO.socket(SocketConstant.CHAT_SERVER_URL);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	private Timer timer = null;
	private TimerTask task;
	/**
	 * Created on the main thread, so its messages run there. The timer task posts what=1, and this
	 * shows the loading dialog and emits GET_ORDER_EVENT for the current phone.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String args = "{\"kmobile\": \"" + phone
						+ "\",\"data\": \"\"}";
				dialog.setTextStr(getResources().getString(
						R.string.txt_getOrders));
				dialog.show();
				mSocket.emit(SocketConstant.GET_ORDER_EVENT, args);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initSlidingMenu(savedInstanceState);// 初始化侧栏
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// initData runs before initMap and initSocketListener so that phone is set before location
		// fixes or socket emits use it.
		initData();
		initMap();
		initSocketListener();

		layout_introduce = (RelativeLayout) findViewById(R.id.layout_introduce);
		layout_orders = (RelativeLayout) findViewById(R.id.layout_orders);

		topButton = (ImageView) findViewById(R.id.topButton);
		topButton.setOnClickListener(this);

		topTextView = (TextView) findViewById(R.id.topTv);
		// Socket callbacks reach mHandler as messages on this thread, so they can only run after
		// onCreate returns and dialog is assigned.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);

		btn_online = (Button) findViewById(R.id.btn_online);
		btn_orders = (Button) findViewById(R.id.btn_orders);
		btn_offline = (Button) findViewById(R.id.btn_offline);
		btn_online.setOnClickListener(this);
		btn_orders.setOnClickListener(this);
		btn_offline.setOnClickListener(this);

		list_orders = (MyListView) findViewById(R.id.list_orders);
	}

	/**
	 * Reads the stored login JSON and takes phone from "mobile". If "kuserstate" is "0",
	 * UserInfoActivity is opened on top. If the JSON cannot be parsed, phone stays "", and going
	 * online is then refused.
	 */
	private void initData() {
		String str = PreferenceUtils.getLoginData(this);
		Log.e("xtview", str);
		try {
			JSONObject json = new JSONObject(str);
			phone = json.getString("mobile");
			if (json.getString("kuserstate").equals("0")) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener is registered before start() so the first fix reaches myListener.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setPriority(2); // 设置定位优先级
		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(120000); // 定时定位，每2分钟定位一次
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initSocketListener() {
		// Listeners are attached before connect() so an early connection error is not missed. Four
		// server events share commonEvent, and processData tells them apart by the reply's
		// eventtype field, not by the event name.
		mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
		mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
		mSocket.on(SocketConstant.ONLINE_EVENT_RESULT, commonEvent);
		mSocket.on(SocketConstant.OFF_LINE_EVENT_RESULT, commonEvent);
		mSocket.on(SocketConstant.PUSH_ORDER_EVENT, commonEvent);
		mSocket.on(SocketConstant.GRAB_ORDER_EVENT_RESULT, commonEvent);
		mSocket.connect();
	}

	private void destroySocketListener() {
		// off() needs the same listener instances that were passed to on(); the socket is closed
		// after they are removed.
		mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
		mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
		mSocket.off(SocketConstant.ONLINE_EVENT_RESULT, commonEvent);
		mSocket.off(SocketConstant.OFF_LINE_EVENT_RESULT, commonEvent);
		mSocket.off(SocketConstant.PUSH_ORDER_EVENT, commonEvent);
		mSocket.off(SocketConstant.GRAB_ORDER_EVENT_RESULT, commonEvent);
		mSocket.close();
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// set the Behind View
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftFragment()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// With TOUCHMODE_NONE the menu cannot be swiped open; it opens only through toggle() from
		// topButton.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setBehindScrollScale(0.0f); // 让滚动速度为0
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 根据Fragment的显示切换fragment
	 * 
	 * @param fragment
	 * @param title
	 */
	public void switchConent(Fragment fragment, String title) {
		// Replaces the content frame with the given fragment, slides the menu closed and sets the
		// header title; mContent keeps the last fragment shown.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
		topTextView.setText(title);
	}

	@Override
	public void onClick(View v) {
		String args;
		switch (v.getId()) {
		case R.id.btn_online:// 上线
			if (mSocket != null) {
				if (NetUtil.checkNetStatus(MainActivity.this).equals(NetUtil.NETWORK_STATUS_2G)
						|| NetUtil.checkNetStatus(MainActivity.this).equals(
								NetUtil.NETWORK_STATUS_3G)) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Going online needs both a phone and a location fix. A toast asks the user to tap
				// again, because the next location fix can fill in the coordinates.
				if (TextUtils.isEmpty(phone) || latitude == null
						|| longitude == null) {
					Toast.makeText(MainActivity.this, "定位信息出错，请点击上线重试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Any earlier timer is cancelled so that repeated taps do not stack several
				// polling timers.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				// The first poll comes after 1 s, then one every 10 s until offline, topButton or
				// onDestroy cancels the timer.
				timer.schedule(task, 1000, 10000);
				if (dialog != null) {
					dialog.setTextStr(getResources().getString(
							R.string.txt_online));
					dialog.show();
				}
				// Restarts location updates, because a confirmed offline reply stops the location
				// client.
				mLocClient.start();
				args = "{\"kmobile\": \"" + phone + "\",\"lng\": \""
						+ longitude
						+ "\",\"lat\": \"" + latitude
						+ "\",\"data\": \"\"}";
				mSocket.emit(SocketConstant.ONLINE_EVENT, args);
			}
			break;
		case R.id.btn_orders:// 开启订单获取
			args = "{\"kmobile\": \"" + phone + "\",\"data\": \"\"}";
			mSocket.emit(SocketConstant.GET_ORDER_EVENT, args);
			// Any dialog already showing is closed before the same dialog is shown again with the
			// order-loading text.
			dismissDialog();
			dialog.setTextStr(getResources().getString(R.string.txt_getOrders));
			dialog.show();
			break;
		case R.id.btn_offline:// 下线
			// Polling stops at once, but the location client is stopped only when the server
			// confirms going offline in processData.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			args = "{\"kmobile\": \"" + phone + "\",\"data\": \"\"}";
			mSocket.emit(SocketConstant.OFF_LINE_EVENT, args);
			dismissDialog();
			dialog.setTextStr(getResources().getString(R.string.txt_offline));
			dialog.show();
			break;
		case R.id.topButton:
			toggle();
			// Opening or closing the menu also stops polling; it does not restart until online is
			// tapped again.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the socket listeners, closes the socket, stops location updates and cancels the
		// timer so no further what=1 messages are posted.
		destroySocketListener();
		mLocClient.stop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Emitter.Listener onConnectError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Runs on the socket's thread, so it only posts a message; the view changes happen in
			// mHandler on the main thread.
			Message msg = new Message();
			msg.what = SOCKET_ERROE;
			mHandler.sendMessage(msg);
		}
	};

	private Emitter.Listener commonEvent = new Emitter.Listener() {

		@Override
		public void call(final Object... args) {
			Log.i(TAG, "OnlineResultEvent:" + args[0].toString());
			// Expects at least one argument, whose toString() gives the JSON text of the reply.
			String data = args[0].toString();
			Message msg = new Message();
			msg.what = SOCKET_EVENT;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SOCKET_ERROE:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// On a connection error or timeout, the introduction panel is shown in place
					// of the order list.
					layout_introduce.setVisibility(View.VISIBLE);
					layout_orders.setVisibility(View.GONE);
					break;
				case SOCKET_EVENT:
					String data = (String) msg.obj;
					processData(data);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void processData(String data) {
		// Any loading dialog is closed first. Every reply must carry eventtype, data, respmsg and
		// respcode, or the JSONException skips the whole reply.
		dismissDialog();
		try {
			JSONObject json = new JSONObject(data);
			int type = json.getInt("eventtype");
			Response resp = new Response();
			resp.data = json.getString("data");
			resp.respmsg = json.getString("respmsg");
			resp.respcode = json.getString("respcode");
			switch (type) {
			case SocketConstant.ONLINE_RESULT:// 定位成功，获取订单
				// When the server confirms going online, orders are requested at once instead of
				// waiting for the first timer tick.
				if (!TextUtils.isEmpty(resp.respcode)
						&& resp.respcode.equals(RESULT_SUCCESS)) {
					String args = "{\"kmobile\": \"" + phone + "\",\"data\": \"\"}";
					dialog.setTextStr(getResources().getString(
							R.string.txt_getOrders));
					dialog.show();
					mSocket.emit(SocketConstant.GET_ORDER_EVENT, args);
				}
				break;
			case SocketConstant.GRABORDER_RESULT://抢单结果
				// The result dialog appears only for RESULT_SUCCESS or RESULT_OTHER, but the
				// grabbed order is removed from the list whatever the code.
				if (!TextUtils.isEmpty(resp.respcode)
						&& (resp.respcode.equals(RESULT_SUCCESS) || resp.respcode
								.equals(RESULT_OTHER))) {

					DialogUtil.showDialogAfterSend(this, resp.respmsg);
				}
				// data is itself a JSON string that holds the orderid of the grabbed order.
				JSONObject obj = new JSONObject(resp.data);
				String orderid = obj.getString("orderid");
				JSONArray jsonArrays = new JSONArray();
				// Rebuilds the list without rows whose orderid matches. Example: orders A, B, C
				// with a reply orderid of B become A, C, which replaces jsonArray and is shown.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					if (jobj.getString("orderid").equals(orderid)) {
						
					} else {
						jsonArrays.put(jobj);
					}
				}
				jsonArray = jsonArrays;
				initAdapter(jsonArrays);
				break;
			case SocketConstant.OFFLINE_RESULT://下线结果
				if (!TextUtils.isEmpty(resp.respcode)
						&& resp.respcode.equals(RESULT_SUCCESS)) {
					// A confirmed offline reply shows the introduction panel and stops location
					// updates.
					layout_introduce.setVisibility(View.VISIBLE);
					layout_orders.setVisibility(View.GONE);
					mLocClient.stop();
				}
				break;
			case SocketConstant.PUSHORDER_RESULT://订单列表
				// A push replaces the whole order list. The phone rings only when the list has
				// entries, but the orders panel is shown even when it is empty.
				jsonArray = new JSONArray(resp.data);
				if (jsonArray != null && jsonArray.length() == 0) {
					// 不振铃
				}
				if (jsonArray.length() > 0) {
					soundRing(this);// 新增订单，振铃
				}
				layout_introduce.setVisibility(View.GONE);
				layout_orders.setVisibility(View.VISIBLE);
				initAdapter(jsonArray);
				break;
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage().toString());
			e.printStackTrace();
		}

	}

	private void initAdapter(JSONArray jsonArrays) {
		// The first call builds the adapter with itemClickListener and attaches it to the list;
		// later calls only swap the array and refresh.
		if (adapter == null) {
			adapter = new GrabOrderAdapter(this, jsonArrays, itemClickListener);
			list_orders.setAdapter(adapter);
		} else {
			adapter.setJSONArray(jsonArrays);
			adapter.notifyDataSetChanged();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back presses need two taps within 2000 ms to finish. Example: taps at 0 ms and 1500
			// ms finish the activity; taps at 0 ms and 2500 ms only start a new window. The key is
			// always consumed.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();

			} else {
				this.finish();
			}
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void soundRing(Context context) {
		// A new player is made for each ring and releases itself when playback completes;
		// prepare() runs synchronously on the calling thread.
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		try {
			mp.setDataSource(context, RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();
			mp.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ItemClickListener itemClickListener = new ItemClickListener() {

		@Override
		public void viewClick(JSONObject json) {
			try {
				String orderid = json.getString("orderid");
				String args = "{ \"kmobile\": \"" + phone
						+ "\",\"orderid\": \"" + orderid
						+ "\",\"data\": \"\"}";
				mSocket.emit(SocketConstant.GRAB_ORDER_EVENT, args);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callback through which GrabOrderAdapter hands back the JSON of the order that was tapped.
	 */
	public interface ItemClickListener {
		void viewClick(JSONObject json);

	}

	/**
	 * 定位SDK接口监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				String city = location.getCity();
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				String args = "{\"kmobile\": \"" + phone + "\",\"lng\": \""
						+ longitude + "\",\"lat\": \""
						+ latitude + "\",\"city\": \"" + city
						+ "\"" + "}";
				mSocket.emit(SocketConstant.KUSER_POST_EVENT, args);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
