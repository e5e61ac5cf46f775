/*
 * Shows the logged-in user's nickname, sex and avatar from the application-wide user object, and
 * lets the user edit each one. Nickname and sex edits call update, which posts all four profile
 * fields and, on success, writes the changed value back to the shared user object and the screen.
 * An avatar edit runs from camera or gallery to the crop screen (request 100), then to a saved
 * bitmap or a media-store path, then to Upload on a worker thread. mHandler then stores the
 * returned image name and calls update("tupian"). Logging out clears the user and the saved name
 * pair, then closes the screen.
 */
package com.cybenex.earn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.HttpURLConnectionUtils;
import com.cybenex.earn.util.PreferencesService;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
@SuppressLint("ResourceAsColor") public class GerenZiliaoActivity extends Activity implements OnClickListener{
	private ImageView back;//返回图片
	private PreferencesService preferencesService;
	private RelativeLayout huiyuantouxiang;//会员头像
	private RelativeLayout changename;//修改昵称
	private RelativeLayout changesex;//修改性别
	private RelativeLayout changepss;//修改密码
	private TextView name;//昵称
	private TextView sex;//性别
	private CircularImage touxiang;//头像
	private TextView tuichu;//退出登录
	/**
	 * Directory the cropped avatar bitmap is saved into; onCreate assigns it only when external
	 * storage is mounted. It is static so the static saveBitmap2file can read it.
	 */
	private static String imgUrl = "";// 保存图片地址
	private AlertDialogUtil alertDialogUtil = null;
	/**
	 * Set to 4 before the nickname screen is launched; onActivityResult reads its own parameter of
	 * the same name, not this field.
	 */
	private int requestCode = 0;
	/**
	 * Set by the sex dialog's confirm button and sent with every update call, whichever field
	 * changed.
	 */
	private String sexstr="";//选择的性别
	/**
	 * Image name from the upload reply, written in mHandler; update prefixes Consts.img_url to it
	 * for display and for the stored user.
	 */
	private static String imageurl = "";// 头像图片
	/**
	 * Nickname as returned by the nickname screen; it is kept URL-encoded and decoded only for
	 * display, the same form init expects from getUsers_nicename.
	 */
	private String nicheng = "";// 昵称
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenziliao);
		alertDialogUtil = new AlertDialogUtil(this);
		preferencesService = new PreferencesService(this);
		init();
		// imgUrl is assigned only here, so without mounted storage it keeps its earlier value.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			imgUrl = Environment.getExternalStorageDirectory() + "/eran/img/";
		}
	}

	private void init() {//初始化
		back=(ImageView)findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		try {//获取用户昵称
			// The stored nickname is URL-encoded, so it is decoded as UTF-8 before display; for
			// example "a%20b" is shown as "a b".
			name.setText(URLDecoder.decode(ToolApplication.getLoginUser().getUsers_nicename(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sex = (TextView) findViewById(R.id.sex);
		sex.setText(ToolApplication.getLoginUser().getUsers_sex());
		huiyuantouxiang=(RelativeLayout)findViewById(R.id.huiyuantouxiang);
		changename=(RelativeLayout)findViewById(R.id.changename);
		changesex = (RelativeLayout) findViewById(R.id.changesex);
		touxiang = (CircularImage) findViewById(R.id.touxiang);
		changepss = (RelativeLayout) findViewById(R.id.changepss);
		// A null or blank image address falls back to the bundled default avatar instead of
		// loading from the network.
		if(ToolApplication.getLoginUser().getUsers_img()!=null&&!"".equals(ToolApplication.getLoginUser().getUsers_img())){
			XUtilsImageUtils.display(touxiang,ToolApplication.getLoginUser().getUsers_img());
		} else {
			touxiang.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.touxiang));
		}
		tuichu = (TextView) findViewById(R.id.tuichu);
		back.setOnClickListener(this);
		huiyuantouxiang.setOnClickListener(this);
		changename.setOnClickListener(this);
		changesex.setOnClickListener(this);
		changepss.setOnClickListener(this);
		tuichu.setOnClickListener(this);
	}

	@Override
	public void onClick(View s) {//点击事件
		Intent intent;
		switch (s.getId()) {
		case R.id.back:// 返回
			this.finish();
			break;
		case R.id.tuichu:// 退出登录
			// Logout is offered only when a user is logged in; otherwise a toast explains there is
			// nothing to log out of.
			if (ToolApplication.checkUserLogin()) {
				final AlertDialog dlg2=new AlertDialog.Builder(this).create();
				View view2=LayoutInflater.from(this).inflate(R.layout.dialog_shanchu, null);
				dlg2.setView(getLayoutInflater().inflate(R.layout.dialog_shanchu, null));
				dlg2.show();
				// The window content is replaced after show(), so view2 is the view on screen, and
				// the listeners below must be attached to view2.
				dlg2.getWindow().setContentView(view2);
				TextView title=(TextView)view2.findViewById(R.id.title);
				title.setText("确认退出当前账号?");
				TextView queding1=(TextView)view2.findViewById(R.id.queding);
				TextView quxiao1=(TextView)view2.findViewById(R.id.quxiao);
				quxiao1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg2.dismiss();
					}
				});
				queding1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg2.dismiss();
						// Clears the in-memory user and overwrites the saved name pair, so the
						// next start does not restore this login.
						ToolApplication.setUser(null);
						preferencesService.savename("", "");
						GerenZiliaoActivity.this.finish();
					}
				});
			} else {
				ToastUtil.show(GerenZiliaoActivity.this, "您还没有登录哦！");
			}
			break;
		case R.id.huiyuantouxiang:// 会员头像
			ShowPickDialog();
			break;
		case R.id.changename:
			Intent intentn = new Intent(GerenZiliaoActivity.this,ChangNameActivity.class);
			// Result code 4 is routed in onActivityResult before the RESULT_OK check.
			requestCode = 4;
			startActivityForResult(intentn, requestCode);
			break;
		case R.id.changesex://修改性别
			final AlertDialog dlg=new AlertDialog.Builder(this).create();
			View view=LayoutInflater.from(this).inflate(R.layout.dialog_xuanze, null);
			dlg.setView(getLayoutInflater().inflate(R.layout.dialog_xuanze, null));
			dlg.show();
			dlg.getWindow().setContentView(view);
			TextView queding=(TextView)view.findViewById(R.id.queding);
			TextView quxiao=(TextView)view.findViewById(R.id.quxiao);
			TextView titleT = (TextView) view.findViewById(R.id.title);
			final RadioButton nan = (RadioButton) view.findViewById(R.id.nan);
			final RadioButton nv = (RadioButton) view.findViewById(R.id.nv);
			// Preselects the current sex; if it is neither value, no button is checked, and
			// confirming then yields "女" because the else branch below takes any unchecked state.
			if("男".equals(ToolApplication.getLoginUser().getUsers_sex())){
				nan.setChecked(true);
			} else if("女".equals(ToolApplication.getLoginUser().getUsers_sex())){
				nv.setChecked(true);
			}
			quxiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			queding.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					if(nan.isChecked()){
						sexstr = "男";
					} else {
						sexstr = "女";
					}
					// The "xingbie" flag makes update copy sexstr to the label and the user object
					// only after the server accepts it.
					update("xingbie");
				}
			});
			break;
		case R.id.changepss:
			intent=new Intent(this,XiugaiMimaActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void ShowPickDialog() {//弹出选择照片方式的对话框
		final AlertDialog dlg2=new AlertDialog.Builder(this).create();
		View view2=LayoutInflater.from(this).inflate(R.layout.dialog_shanchu, null);
		dlg2.setView(getLayoutInflater().inflate(R.layout.dialog_shanchu, null));
		dlg2.show();
		dlg2.getWindow().setContentView(view2);
		TextView title=(TextView)view2.findViewById(R.id.title);
		title.setText("上传头像");
		TextView queding1=(TextView)view2.findViewById(R.id.queding);
		queding1.setText("相册");
		queding1.setTextColor(ContextCompat.getColor(this, R.color.black));
		TextView quxiao1=(TextView)view2.findViewById(R.id.quxiao);
		quxiao1.setText("拍照");
		quxiao1.setTextColor(ContextCompat.getColor(this, R.color.black));
		quxiao1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg2.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (hasSdcard()) {
					// The camera writes its photo to temp_photo.jpg in the storage root; requests
					// 97 and 98 read that same file back for cropping.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")));
				}
				// 系统主版本号
				String m = Build.VERSION.RELEASE.split("\\.")[0];
				// Major version from the release string: "4.4.2" gives 4 and request 98, while
				// "5.1" gives 5 and request 97; the two differ only in the crop's return-data
				// flag.
				int s = Integer.parseInt(m);
				if (s >= 5) {
					startActivityForResult(intent, 97);
				} else {
					startActivityForResult(intent, 98);
				}
			}
		});
		queding1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg2.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// Picks from the user's images on shared storage.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request 99 hands the picked image's content Uri to crop.
				startActivityForResult(intent, 99);
			}
		});
	}

	private boolean hasSdcard() {// 判断是否存储卡是否存在的方法
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void crop(Uri uri) {// 打开裁减图片的页面
		// Square 250x250 JPEG crop with return-data true, so the cropped bitmap comes back in the
		// "data" extra that request 100 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// 回传
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 100);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4) {// 触发返回修改姓名
			// A null result means nothing came back, so the label is re-read from the user object;
			// otherwise the "name" extra is posted via update("nicheng").
			if (data == null) {
				try {
					name.setText(URLDecoder.decode(ToolApplication.getLoginUser().getUsers_nicename(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				nicheng = data.getStringExtra("name");
				update("nicheng");
			}
		}
		// Request 4 is handled above this check, so a nickname result is processed even when the user
		// cancels.
		if (resultCode != RESULT_OK) {
			// RESULT_OK:-1 表示拍照成功，后面的 RESULT 等同
		} else {
			switch (requestCode) {
			// Crops the camera file with return-data true, so request 100 receives a bitmap.
			case 97: {// 相机拍照后裁剪
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
					Intent intent = new Intent("com.android.camera.action.CROP");
					// Uri.fromFile“将 file 转化为 uri”
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 250);
					intent.putExtra("outputY", 250);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 100);
				} else {
					Toast.makeText(GerenZiliaoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Same crop, but with return-data false, so request 100 takes the data.getData()
			// branch and resolves a file path instead.
			case 98:
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 250);
					intent.putExtra("outputY", 250);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("return-data",false);
					startActivityForResult(intent, 100);
				} else {
					Toast.makeText(GerenZiliaoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 99:
				// 取出图片地址
				Uri uri = data.getData(); 
				crop(uri);
				break;
			case 100:// 触发打开裁减图片页面
				String res = null;
				// Request 100 with a returned bitmap saves it as headimg.jpg under imgUrl and
				// uploads that file; the path on the next lines rebuilds the same location imgUrl
				// points to when storage is mounted.
				Bitmap photo  = data.getParcelableExtra("data");
				if (photo != null) {
					if (saveBitmap2file(photo, "headimg.jpg")) {
						File file = new File(Environment.getExternalStorageDirectory() + "/eran/img/headimg.jpg");
						Upload(file, ToolApplication.getLoginUser().getUsers_id().trim());
					}
				} else {
					// Without a bitmap, the result Uri is resolved to a file path through the
					// MediaStore DATA column of the first row.
					Uri uri2 = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri2, proj, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						res = cursor.getString(column_index);
					}
					if (cursor != null) {
						cursor.close();
					}
					// No path for the crop result means there is no file to upload.
					if (res != null) {
						File file = new File(res);
						Upload(file, ToolApplication.getLoginUser().getUsers_id().trim());
					}
				}
				break;
			}
		}
	}

	/**
	 * 修改信息
	 */
	public void update(final String biaozhi) {
		// Every call posts userid, image, nickname and sex together; biaozhi only chooses which
		// value is reflected locally after a success reply.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("Users_img",imageurl);
		map.put("Users_nicename",nicheng);
		map.put("Users_sex",sexstr);
		String url = Consts.Xiugai_url;
		// The progress dialog stays up until onSuccess or onError hides it.
		alertDialogUtil.show();
		XUtil.Post(url,map,new MyCallBack<String>() {
			public void onSuccess(String Result) {
				super.onSuccess(Result);
				alertDialogUtil.hide();
				JSONObject json;
				try {
					json = new JSONObject(Result);
					String result = json.optString("result");
					String message = json.optString("message");
					// Only a "success" result updates local state; any other result shows the
					// server's message, and a JSON parse error shows nothing.
					if("success".equals(result)){
						if ("tupian".equals(biaozhi)) {// 上传图片
							// imageurl holds a relative name, so the image base URL is prefixed
							// for both display and the stored user.
							XUtilsImageUtils.display(touxiang,Consts.img_url+imageurl);
							ToolApplication.getLoginUser().setUsers_img(Consts.img_url+imageurl);
						} else if ("xingbie".equals(biaozhi)) {// 更换性别
							sex.setText(sexstr);
							ToolApplication.getLoginUser().setUsers_sex(sexstr);
						} else if ("nicheng".equals(biaozhi)) {// 更换昵称
							try {
								// The label shows the decoded nickname while the user object keeps
								// the encoded form, matching what init decodes.
								name.setText(URLDecoder.decode(nicheng, "UTF-8"));
								ToolApplication.getLoginUser().setUsers_nicename(nicheng);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} else {
						ToastUtil.show(GerenZiliaoActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(GerenZiliaoActivity.this, R.string.http);
			}
		});
	}

	/**
	 * Creates the directory and file first and ignores any failure there; only a failure to open
	 * the stream returns false before compressing.
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {// 保存图片
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// JPEG at quality 100; false when the file can't be opened or written, else compress's own result.
		int quality = 100;
		OutputStream stream = null;
		try {
			File file = new File(imgUrl);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {
				}
			}
			File file2 = new File(imgUrl + filename);
			if (!file2.exists()) {
				try {
					file2.createNewFile();
				} catch (Exception e) {
				}
			}
			stream = new FileOutputStream(imgUrl + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// The result of compress is returned unless closing the stream fails, in which case false
		// is returned.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			return false;
		}
		return saved;
	}
	
	
	/**
	 * 上传头像
	 */
	public void Upload(final  File file,final String uid) {
		// The upload runs off the main thread and hands its reply to mHandler, since views may
		// only be changed on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// The user id goes in the query string and the file is sent by
				// HttpURLConnectionUtils.upload; its reply string becomes the message object.
				String result = HttpURLConnectionUtils.upload(Consts.ChangePhoto_URL+"?userid="+uid, file);
				Message message = new Message();
				message.obj = result;
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Built during field initialization on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = msg.obj.toString();
			try {
				JSONObject jsonObject = new JSONObject(json);
				String result = jsonObject.optString("result");
				String message = jsonObject.optString("message");
				if ("success".equals(result)) {
					String info = jsonObject.optString("info");
					// "info" is itself a JSON string, so it is parsed a second time; its "image"
					// value is then recorded on the profile through update("tupian").
					imageurl = new JSONObject(info).optString("image");
					update("tupian");
					// This toast shows the upload reply while update's own request is still in
					// flight.
					ToastUtil.show(GerenZiliaoActivity.this, message);
				} else {
					ToastUtil.show(GerenZiliaoActivity.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

}
