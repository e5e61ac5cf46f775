/*
 * Reads the logged-in user, builds the invite link from the user id, encodes it as a QR code and
 * shows it with the invite code beneath. createCode turns ZXing's bit matrix into a bitmap. If
 * encoding throws WriterException, only a toast appears and the image stays empty.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码: the logged-in user's invite link (the same link 分享 sends from MyInvitationActivity)
 * drawn as a QR code, with the invite code under it.
 */
public class MyErWeiMaActivity extends Activity {

	private ImageView back;// 返回按钮
	private ImageView erweima;// 二维码
	private TextView name;// 邀请码
	/**
	 * The side length in pixels requested from the encoder.
	 */
	private static final int SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myerweima);
		init();
		User user = ToolApplication.getLoginUser();
		String link = "http://www.share-demo.example/zhuce.aspx?userid=" + user.getUsers_id();
		try {
			erweima.setImageBitmap(createCode(link));
		} catch (WriterException e) {
			e.printStackTrace();
			ToastUtil.show(this, "二维码生成失败");
		}
		// A null or empty invite code shows 无.
		name.setText("邀请码：" + (user.getInviteCode() != null && !"".equals(user.getInviteCode()) ? user.getInviteCode() : "无"));
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		erweima = (ImageView) findViewById(R.id.erweima);
		name = (TextView) findViewById(R.id.name);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The text as a black-on-white QR code of SIZE x SIZE pixels.
	 */
	private Bitmap createCode(String text) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text encode correctly, and the margin hint sets a one-module quiet
		// zone.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		// Sizes come from the matrix, because it can be larger than SIZE when the code needs more
		// modules.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) sits at index y * width + x, and set bits become
				// black.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width, since the array holds rows back to back.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
