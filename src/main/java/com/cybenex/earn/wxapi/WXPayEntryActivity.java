/*
 * Shows the result of a WeChat payment on a small screen. The SDK's handleIntent passes the
 * launching intent to onResp, which stores the error code as text in a field that the title setup
 * and the confirm button both read. Pressing confirm closes the screen. On success, when the
 * shared Consts flag marks an order flow, it opens the order list first. A new intent repeats the
 * handling and refreshes the title.
 */
package com.cybenex.earn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.cybenex.earn.MyOrderActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.util.Consts;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    /**
     * Stays empty until a pay response arrives.
     */
    private String code = "";
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_one);
        // The window fills the screen width, and its height follows the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // handleIntent needs this object, which is built with the app id from Consts.
        api = WXAPIFactory.createWXAPI(this, Consts.APP_ID);
        api.handleIntent(getIntent(), this);
        // findView reads code, so it must run after handleIntent; an unset code leaves the title
        // text unchanged, and any other non-zero code reads as a failure.
        findView();
        click();
    }
    
    private TextView result,queding;
    /**
     * onNewIntent runs this again, so it must not assume it runs only once.
     */
    private void findView(){
    	result = (TextView) findViewById(R.id.title);
    	if("-1".equals(code)){
    		result.setText("支付失败");
    	}else if("-2".equals(code)){
    		result.setText("支付被取消");
		}else if("0".equals(code)){
    		result.setText("支付成功");
		}else if(!"".equals(code)){
    		result.setText("支付失败");
		}
    	
    	queding = (TextView) findViewById(R.id.queding);
    }
    
    private void click(){
    	queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.err.println(Consts.WeIXinCome+"=========");
				// Every code closes the screen; only 0 may open the orders first.
				if("-1".equals(code)){
		    		finish();
		    	}else if("-2".equals(code)){
		    		finish();
				}else if("0".equals(code)){
					// The order list opens only when Consts.WeIXinCome equals "order". Otherwise a
					// success just closes the screen.
					if("order".equals(Consts.WeIXinCome)){
						Intent intent = new Intent(WXPayEntryActivity.this, MyOrderActivity.class);
						intent.putExtra("type", "order");
						startActivity(intent);
					}
		    		finish();
				}else{
					finish();
				}
			}
		});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent, not the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
        // click() is not re-run, because the existing listener reads code when it is clicked. A
        // non-pay response leaves the previous code and title in place.
        findView();
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5) {
			// For example, errCode -2 becomes "-2", which findView shows as a cancellation.
			code = String.valueOf(resp.errCode);
		}
	}
}
