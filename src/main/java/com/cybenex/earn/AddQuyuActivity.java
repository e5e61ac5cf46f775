/*
 * Collects a new merchant's account, contact, business and region details on one form and posts
 * them as a form map with Merchants_State "2" to Consts.Add_Qu_url. Touching the yongjin, leibie
 * or sheng field opens a picker activity with request code 45, 48 or 4. onActivityResult copies
 * the returned text and ids into the fields and into leibieid and the region id strings that
 * submit later reads. Touching kaishi or jieshu sets num and opens a date dialog whose shared
 * listener writes into whichever field num selects. The wancheng button submits only when the
 * eleven required fields are non-empty, and a success reply closes the activity.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册添加区域经理
 */
public class AddQuyuActivity extends Activity {
	private ImageView back;
	private TextView wancheng;
	private EditText name,pass,yongjin,kaishi,jieshu,shangjianame,leibie,yingyeshijian,hdshuoming,shuoming,rimoney,tel2,money,detail_address,sheng;
	private AlertDialogUtil alertDialogUtil;
	private String shengid="",shiid="",quid="",shengtext="",shitext="",qutext="";
	private String leibieid="";
	/**
	 * Holds the code of the last picker launched; onActivityResult reads its own parameter of the
	 * same name, not this field.
	 */
	int requestCode=0;
	/**
	 * Values later sent as longitude and latitude, filled in onCreate from ToolApplication.
	 */
	private String jingdu="",weidu="";
	/**
	 * Selects which field the shared date listener writes: 1 means kaishi, any other value means
	 * jieshu.
	 */
	private int num=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addquyu);
		alertDialogUtil = new AlertDialogUtil(this);
		// Seeds mYear, mMonth and mDay with today's date before init's listeners can open any date
		// dialog.
		setDateTime();
		init();
		jingdu=ToolApplication.getJingdu()+"";
		weidu=ToolApplication.getWeidu()+"";
		// Both values fall back to "0.0" when either stored value equals "0.0" or an empty string,
		// so one missing coordinate resets the pair.
		if("0.0".equals(ToolApplication.getJingdu())||"0.0".equals(ToolApplication.getWeidu())||"".equals(ToolApplication.getJingdu())||"".equals(ToolApplication.getWeidu())){
			jingdu="0.0";
			weidu="0.0";
		}
	}
	private void init() {
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		 name=(EditText)findViewById(R.id.name);
		 pass=(EditText)findViewById(R.id.pass);
		 yongjin=(EditText)findViewById(R.id.yongjin);
		 // Acts on ACTION_DOWN only, so one touch launches one picker; returning false lets the
		 // EditText still handle the touch itself.
		 yongjin.setOnTouchListener(new View.OnTouchListener() {
				

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ){
						Intent intent=new Intent(getApplicationContext(), YongjinActivity.class);
						requestCode=45;
						startActivityForResult(intent, requestCode);
					}
					return false;
				}
			});
		 kaishi=(EditText)findViewById(R.id.kaishi);
		 jieshu=(EditText)findViewById(R.id.jieshu);
		 kaishi.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ){
					// num must be set before show() so that the dialog's listener fills kaishi.
					num=1;
					show();
				}
				return false;
			}
		});
		jieshu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ){
					num=0;
					show();
				}
				return false;
			}
		});
		 shangjianame=(EditText)findViewById(R.id.shangjianame);
		 
		 leibie=(EditText)findViewById(R.id.leibie);
		 leibie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ){
					Intent intent=new Intent(getApplicationContext(), LeiBieActivity.class);
					requestCode=48;
					startActivityForResult(intent, requestCode);
				}
				return false;
			}
		});
		 yingyeshijian=(EditText)findViewById(R.id.yingyeshijian);
		 hdshuoming=(EditText)findViewById(R.id.hdshuoming);
		 shuoming=(EditText)findViewById(R.id.shuoming);
		 rimoney=(EditText)findViewById(R.id.rimoney);
		 tel2=(EditText)findViewById(R.id.tel2);
		 money=(EditText)findViewById(R.id.money);
		 detail_address=(EditText)findViewById(R.id.detail_address);
		 sheng=(EditText)findViewById(R.id.sheng);
		 sheng.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						Intent intentm=new Intent(AddQuyuActivity.this,ShengShiActivity.class);
						requestCode=4;
						startActivityForResult(intentm, requestCode);
					}
					return false;
				}
			});
		
		 wancheng=(TextView)findViewById(R.id.wancheng);
		 wancheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are trimmed before the test, so whitespace-only input counts as empty;
				// kaishi, jieshu, hdshuoming and shuoming are not checked and may be sent empty.
				if(!"".equals(name.getText().toString().trim())&&!"".equals(pass.getText().toString().trim())&&!"".equals(yongjin.getText().toString().trim())&&!"".equals(shangjianame.getText().toString().trim())&&!"".equals(leibie.getText().toString().trim())
						&&!"".equals(yingyeshijian.getText().toString().trim())&&!"".equals(rimoney.getText().toString().trim())&&!"".equals(tel2.getText().toString().trim())&&!"".equals(sheng.getText().toString().trim())&&!"".equals(detail_address.getText().toString().trim())
						&&!"".equals(money.getText().toString().trim())){
					submit();
				}else{
					ToastUtil.show(AddQuyuActivity.this, "输入项不能为空!");
				}
			}
		});
		
	}
	private void submit(){
		// Region ids and leibieid come from picker results, not from the text fields, so they stay
		// empty strings until the matching picker returns data.
		Map<String, String> map=new HashMap<String, String>();
		map.put("Merchants_State", "2");
		map.put("userName", ToolApplication.getLoginUser().getUsers_name());
		map.put("Province", shengid);
		map.put("City", shiid);
		map.put("Area", quid);
		map.put("Merchants_ksDate", kaishi.getText().toString().trim());
		map.put("Merchants_endDate", jieshu.getText().toString().trim());
		map.put("Merchants_youhui", hdshuoming.getText().toString().trim());
		map.put("Merchants_Content", shuoming.getText().toString().trim());
		map.put("Merchants_business", yingyeshijian.getText().toString().trim());
		map.put("Merchants_turnover", rimoney.getText().toString().trim());
		map.put("Merchants_money", money.getText().toString().trim());
		map.put("Merchants_UserName", name.getText().toString().trim());
		map.put("Merchants_Name", shangjianame.getText().toString().trim());
		map.put("Merchants_Tel", tel2.getText().toString().trim());
		map.put("Merchants_pwd", pass.getText().toString().trim());
		map.put("Merchants_address", detail_address.getText().toString().trim());
		map.put("longitude", jingdu);
		map.put("latitude", weidu);
		map.put("Class_id", leibieid);
		map.put("Yongjin", yongjin.getText().toString().trim());
		String url=Consts.Add_Qu_url;
		// The progress dialog shown here is hidden first thing in both callbacks.
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject json = new JSONObject(result);
					// optString yields an empty string for a missing key, so a reply without
					// result takes the else branch and only shows its message.
					String success=json.optString("result");
					String message=json.optString("message");
					if("success".equals(success)){
						ToastUtil.show(AddQuyuActivity.this, message);
						finish();
					}else{
						ToastUtil.show(AddQuyuActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				// On a request failure the form keeps its contents, so the user can press wancheng
				// again.
				ToastUtil.show(AddQuyuActivity.this,R.string.http);
			}
			
		});
		
		
	
	}
	/**
	 * 回调请求
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Dispatches on the code passed to startActivityForResult: 4 for region, 45 for yongjin,
		// 48 for leibie; resultCode is not checked, so any returned Intent is used.
		if(requestCode==4){
			//省市区构成
			if(data==null){
				sheng.setHint("请选择省市区");
			}else{
				shengid=data.getStringExtra("shengid");
				shiid=data.getStringExtra("shiid");
				quid=data.getStringExtra("quid");
				shengtext=data.getStringExtra("shengname");
				shitext=data.getStringExtra("shiname");
				qutext=data.getStringExtra("quname");
				// Shows the three names joined without separators; submit sends the ids stored
				// above, not this text.
				sheng.setText(shengtext+shitext+qutext);
			}
		}else if(requestCode==45){
			if(data==null){
				yongjin.setHint("请选择佣金");
			}else{
				yongjin.setText(data.getStringExtra("yiji"));
			}
		}else if(requestCode==48){
			if(data==null){
				leibie.setHint("请选择商家类别");
			}else{
				leibie.setText(data.getStringExtra("leibie"));
				// leibieid, not the displayed text, is what submit sends as Class_id.
				leibieid=data.getStringExtra("leibieid");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Last date seeded or picked, shared by both date fields, so reopening either dialog starts at
	 * the most recent choice.
	 */
	private int mYear,mMonth,mDay;
	private DatePickerDialog.OnDateSetListener mTimeSetListener =
            new DatePickerDialog.OnDateSetListener() {
      
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // DatePicker months are zero-based, hence the +1; monthOfYear 2 with dayOfMonth 5
            // gives year-3-5, without zero padding.
            String dd=mYear+"-"+(mMonth+1)+"-"+mDay;
            if(num==1){
            	kaishi.setText(dd);
            }else{
            	jieshu.setText(dd);
            }
           
        }

		
    };
    private void setDateTime(){
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
       
    }
    private void show(){
	    // Each call builds a new dialog that starts at mYear, mMonth and mDay.
	    DatePickerDialog dpd = new DatePickerDialog(this, mTimeSetListener, mYear, mMonth, mDay);
        dpd.show();
    }
}
