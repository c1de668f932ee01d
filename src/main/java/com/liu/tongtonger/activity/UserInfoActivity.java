/*
 * Shows and edits a courier profile that is kept as a JSON login record in preferences. onCreate
 * binds the views, then initData parses that record into string fields and fills the text and
 * image views. A single click handler does three jobs: it opens the company or city pickers, opens
 * the image picker for one of three photo kinds, or checks and submits the profile. Picker results
 * update the fields, or start UpLoadImageTask with the chosen file path. Both background tasks
 * post their Response to mHandler with respcode as the message code. On 100000, processData either
 * saves the returned record and opens MainActivity, or merges the uploaded image url into the
 * stored record and shows the image.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.util.PreferenceUtils;
import com.talkweb.bitmap.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view registered in initView, telling them apart by view id.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener{

	private Context context;
	/**
	 * Written by the background tasks. Each message to mHandler carries its own task's response,
	 * because the other task may have overwritten this field by the time the message is handled.
	 */
	private Response resp;
	private JSONObject json;
	/**
	 * Current profile values: loaded by initData, changed by picker results, and read when the
	 * profile is submitted.
	 */
	private String phone,usernick,cardno,frontcardurl,bedcardurl,expresscompany,expressarea,city,curphotourl;
	private TextView txt_phone,txt_area,txt_city,txt_company;
	private EditText edt_nickname,edt_identy;
	private ImageLoader imgLoader;
	private LinearLayout relative_picture,relative_idfm,relative_idzm;
	private ImageView img_idzm,img_idfm,img_picture;
	private Button btn_update;
	/**
	 * These values are sent to the server as the imgtype query parameter of an upload.
	 */
	public static final int IMGTYPE_HEAD = 1;// 头像
	public static final int IMGTYPE_CDZM = 2; // 身份证图片正面
	public static final int IMGTYPE_CDFM = 3;// 身份证图片反面
	public static final int IMGTYPE_PICTURE = 4;// 用户图像
	/**
	 * Selects what processData does with a successful response. 0 means a profile submit, and 2, 3
	 * or 4 match the IMGTYPE constants of the picker last opened. An upload keeps the type it was
	 * started with, sends it as imgtype, and hands it back in its message, which mHandler puts here
	 * before processData. IMGTYPE_HEAD is never set here.
	 */
	private int type = 0;
	/**
	 * One request code serves all three image pickers, so the type field set just before launching
	 * tells the kinds apart.
	 */
	public static final int code_picture=1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);
		context = this;
		// Order matters here: views must be bound before initData sets their text, and imgLoader
		// must exist before initData calls initImageView.
		imgLoader = new ImageLoader(context);
		initView();
		initData();
	}

	/** 初始化用户数据 */
	private void initData() {
		String info = PreferenceUtils.getLoginData(context);

		// 解析json串 把对应的值存提个多个变量
		try {
			// A missing key makes getString throw, which ends parsing. That key and every later
			// one keep their earlier value (null on first load), and the views below are still
			// filled.
			JSONObject json = new JSONObject(info);
			phone = json.getString("mobile");// 手机号
			usernick = json.getString("usernick");// 用户昵称
			cardno = json.getString("cardno");// 身份证号
			frontcardurl = json.getString("frontcardurl");// 身份证正面图片url
			expresscompany = json.getString("expresscompany");// 快递公司
			expressarea = json.getString("expressarea");// 分区
			city = json.getString("city");// 城市
			bedcardurl = json.getString("bedcardurl");// 身份证背面图片url
			curphotourl = json.getString("curphotourl");// 快递员头像

		} catch (JSONException e) {
			e.printStackTrace();
		}
		txt_phone.setText(phone);
		txt_area.setText(expressarea);
		txt_city.setText(city);
		txt_company.setText(expresscompany);
		edt_nickname.setText(usernick);
		edt_identy.setText(cardno);
		// An image is requested only when a url is stored; otherwise the view keeps what the
		// layout gave it.
		if(!TextUtils.isEmpty(frontcardurl)){
			initImageView(img_idzm, frontcardurl);
		}
		if(!TextUtils.isEmpty(bedcardurl)){
			initImageView(img_idfm, bedcardurl);
		}
		if(!TextUtils.isEmpty(curphotourl)){
			initImageView(img_picture, curphotourl);
		}
	}

	/** 初始化控件 */
	private void initView() {
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_area = (TextView) findViewById(R.id.txt_area);
		txt_company = (TextView) findViewById(R.id.txt_company);
		txt_city = (TextView) findViewById(R.id.txt_city);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		edt_identy = (EditText) findViewById(R.id.edt_identy);
		relative_picture=(LinearLayout) findViewById(R.id.relative_picture);
		relative_idfm=(LinearLayout) findViewById(R.id.relative_idfm);
		relative_idzm=(LinearLayout) findViewById(R.id.relative_idzm);
		img_idzm=(ImageView) findViewById(R.id.img_idzm);
		img_idfm=(ImageView) findViewById(R.id.img_idfm);
		img_picture=(ImageView) findViewById(R.id.img_picture);
		btn_update=(Button) findViewById(R.id.btn_update);
		relative_picture.setOnClickListener(this);
		relative_idfm.setOnClickListener(this);
		relative_idzm.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		txt_city.setOnClickListener(this);
		txt_company.setOnClickListener(this);
	}
	
	private void initImageView(ImageView imgview,String imgurl){
		// The stored url is appended to NetUtil.url, with R.drawable.img_picture passed as the
		// image used while loading or on failure.
		imgLoader.DisplayImage(NetUtil.url+imgurl, imgview,
				R.drawable.img_picture, 100);
	}

	
	// 定义一个处理网络请求的Handler
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Only code 100000 takes type from arg1 and calls processData; 100001 and
					// 100002 only show the message, and any other code is ignored. The catch also
					// covers exceptions thrown inside processData.
					Response resp = (Response) msg.obj;
					switch (msg.what) {
					case 100000:
						Toast.makeText(UserInfoActivity.this, resp.respmsg,
								Toast.LENGTH_SHORT).show();
						// arg1 is 0 for a profile submit and the upload's imgType for an image, so
						// type reflects the task that answered, not the picker opened last.
						type = msg.arg1;
						processData(resp.data);
						break;
					case 100001:
						Toast.makeText(UserInfoActivity.this, resp.respmsg,
								Toast.LENGTH_SHORT).show();
						break;
					case 100002:
						Toast.makeText(UserInfoActivity.this, resp.respmsg,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/** 处理后台传过来的数据 */
		private void processData(String data) {
			// For a submit, the returned data replaces the whole stored login record before
			// MainActivity is opened.
			if(type==0){
			PreferenceUtils.saveLoginData(context, data);
			Intent intent = new Intent(UserInfoActivity.this,
					MainActivity.class);
			startActivity(intent);
			UserInfoActivity.this.finish();
			finish();
			}else if(type==IMGTYPE_CDZM){
				// Read, modify, write: only frontcardurl changes in the stored record. If the
				// stored JSON fails to parse, the record is left as it was, but the new image is
				// still shown.
				String str=PreferenceUtils.getLoginData(UserInfoActivity.this);
				try {
					JSONObject json=new JSONObject(str);
					json.put("frontcardurl",data);
					PreferenceUtils.saveLoginData(context, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initImageView(img_idzm, data);
			}else if(type==IMGTYPE_CDFM){
				String str=PreferenceUtils.getLoginData(UserInfoActivity.this);
				try {
					JSONObject json=new JSONObject(str);
					json.put("bedcardurl",data);
					PreferenceUtils.saveLoginData(context, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initImageView(img_idfm, data);
			}else if(type==IMGTYPE_PICTURE){
				String str=PreferenceUtils.getLoginData(UserInfoActivity.this);
				try {
					JSONObject json=new JSONObject(str);
					json.put("curphotourl",data);
					PreferenceUtils.saveLoginData(context, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initImageView(img_picture, data);
			}
		}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_company:
			Intent companyIntent=new Intent(UserInfoActivity.this,CompanyActivity.class);
			startActivityForResult(companyIntent, CompanyActivity.code_company);
			break;
		case R.id.txt_city:
			Intent addressIntent=new Intent(UserInfoActivity.this, AddressActivity.class);
			startActivityForResult(addressIntent, AddressActivity.code_address);
			break;
		case R.id.relative_idzm:
			// type is set before the picker opens so that the UpLoadImageTask built in
			// onActivityResult captures it.
			type=IMGTYPE_CDZM;
			Intent idzmIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			idzmIntent.setType("image/*");
			startActivityForResult(idzmIntent, code_picture);
			break;
		case R.id.relative_idfm:
			type=IMGTYPE_CDFM;
			Intent idfmIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			idfmIntent.setType("image/*");
			startActivityForResult(idfmIntent, code_picture);
			break;
		case R.id.relative_picture:
			type=IMGTYPE_PICTURE;
			Intent pictureIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			pictureIntent.setType("image/*");
			startActivityForResult(pictureIntent, code_picture);
			break;
		case R.id.btn_update:
			// Resetting type to 0 marks the next success response as a profile submit, even if a
			// check below stops the request.
			type=0;
			usernick=edt_nickname.getText().toString();
			cardno=edt_identy.getText().toString();	
			// Checks run in order, and the first empty value shows its message and returns without
			// sending anything; city is not checked.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(UserInfoActivity.this, "快递员手机号码有误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(usernick)) {
				Toast.makeText(UserInfoActivity.this, "快递员昵称不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(cardno)) {
				Toast.makeText(UserInfoActivity.this, "快递员身份证号不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(expressarea)) {
				Toast.makeText(UserInfoActivity.this, "快递员地址不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(expresscompany)) {
				Toast.makeText(UserInfoActivity.this,
						"快递员所属公司不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The submitted JSON carries no image urls; those go to the server one at a time
				// through UpLoadImageTask.
				JSONObject json = new JSONObject();
				json.put("mobile", phone);
				json.put("usernick", usernick);
				json.put("cardno", cardno);				
				json.put("city", city);
				json.put("expressarea", expressarea);
				json.put("expresscompany", expresscompany);
				String param = json.toString();
				new UpdatUserInfoTask(param).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消选择时没有返回数据
		if (data == null) {
			return;
		}
		
		// Each request code is tested on its own, and the picker activities return their choice in
		// the named extras.
		if(requestCode==AddressActivity.code_address){
			String resultCity=data.getStringExtra("commonCity");
			String resultDist=data.getStringExtra("commonDist");
			expressarea=resultDist;
			city=resultCity;
			txt_area.setText(expressarea);
			txt_city.setText(city);
		}
		if(requestCode==CompanyActivity.code_company){
			String result=data.getStringExtra("common");		
			expresscompany=result;
			txt_company.setText(result);
		}
		
		if (requestCode == code_picture) {
			try {
				// The content uri is turned into a file path through the MediaStore DATA column. A
				// uri without that column makes getColumnIndexOrThrow throw, and the catch then
				// shows the "choose a picture" toast.
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA };
				// 在媒体库中查询图片路径
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				// 图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String filePath = cursor.getString(column_index);

				// "".endsWith(filePath) is true only when filePath is empty, so an upload starts
				// only for a non-null, non-empty path.
				if (filePath != null && !"".endsWith(filePath)) {
					new UpLoadImageTask(filePath).execute();
				} else {
					Toast.makeText(UserInfoActivity.this, "请选择图片！",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.e("TAG", e.toString());
				Toast.makeText(UserInfoActivity.this, "请选择图片！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Closes the screen without submitting; edits not yet submitted are not saved.
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * Sends the profile JSON via ServerAgent.userinfoSubmit and reports back through mHandler with
	 * arg1 0.
	 */
	public class UpdatUserInfoTask extends
			AsyncTask<Integer, Integer, Response> {
		private String paramJson;

		public UpdatUserInfoTask(String paramJson) {
			this.paramJson = paramJson;
		}

		@Override
		protected Response doInBackground(Integer... arg0) {
			resp = ServerAgent.userinfoSubmit(context, paramJson);
			return resp;
		}

		@Override
		protected void onPostExecute(Response result) {
			// respcode is parsed as the message code; arg1 0 makes mHandler set type to 0, so
			// processData treats the data as a full login record.
			UserInfoActivity.this.mHandler.obtainMessage(Integer
					.parseInt(result.respcode), 0, 0, result).sendToTarget();
			super.onPostExecute(result);
		}
	}
	public class UpLoadImageTask extends AsyncTask<Integer, Integer, Response> {
		private String filePath;
		/**
		 * Captured when the task is built, so a picker opened later, which changes type, cannot
		 * alter this upload's kind.
		 */
		private int imgType = type;

		public UpLoadImageTask(String filePath) {
			this.filePath = filePath;
		}

		@Override
		protected Response doInBackground(Integer... arg0) {
			// When the phone number is missing or empty, or the path is empty, nothing is
			// uploaded and null is returned.
			if (!TextUtils.isEmpty(phone) && !filePath.equals("")) {
				// For example, imgType 2 builds a query string that begins "?imgtype=2", followed
				// by the phone number and usertype=2.
				String param="?imgtype="+imgType+"&&mobile="+phone+"&usertype=2";
				resp = ServerAgent.upLoadIamge(context, param,
						filePath);
				return resp;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Response result) {
			// 未上传时没有结果
			if (result == null) {
				super.onPostExecute(result);
				return;
			}
			// imgType travels as arg1, and mHandler copies it into type so processData updates the
			// matching key and image view.
			UserInfoActivity.this.mHandler.obtainMessage(Integer
					.parseInt(result.respcode), imgType, 0, result).sendToTarget();
			super.onPostExecute(result);
		}
	}
}
