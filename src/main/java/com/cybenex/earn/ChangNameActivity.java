/*
 * Lets the user edit the logged-in user's nickname and returns it to the calling screen as the
 * "name" extra with result code 4. The stored nickname is URL-decoded as UTF-8 into the text box.
 * The clear icon empties the box and save returns the trimmed text. Back returns the stored
 * nickname unchanged, without decoding.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

//修改姓名Activity
public class ChangNameActivity extends Activity implements View.OnClickListener{
	

	private ImageView back;
	private TextView title;
	private ImageView shanchu;
	private EditText nicheng;
	private TextView baocun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		shanchu = (ImageView) findViewById(R.id.shanchu);
		nicheng = (EditText) findViewById(R.id.nicheng);
		// The nickname is kept URL-encoded, so "a%20b" shows as "a b". Java always supports UTF-8,
		// so the catch is not reached in practice.
		try {
			nicheng.setText(URLDecoder.decode(ToolApplication.getLoginUser().getUsers_nicename(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		baocun = (TextView) findViewById(R.id.baocun);
		back.setOnClickListener(this);
		baocun.setOnClickListener(this);
		shanchu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			Intent mIntent = new Intent();
			mIntent.putExtra("name",ToolApplication.getLoginUser().getUsers_nicename());
			// 设置结果，并进行传送
			this.setResult(4, mIntent);
			finish();
			break;
		case R.id.shanchu:
			nicheng.setText("");
			break;
		case R.id.baocun:
			// The text is trimmed, so a name made only of spaces comes back as an empty string.
			String name = nicheng.getText().toString().trim();
			Intent mIntent2 = new Intent();
			mIntent2.putExtra("name",name);
			// 设置结果，并进行传送
			this.setResult(4, mIntent2);
			finish();
			break;
		default:
			break;
		}
		
	}

}
