/*
 * Builds the mall screen: a search box, a banner strip, four category tiles and a recommended
 * goods grid, each handing off to another activity. onCreateView inflates the layout and calls
 * init(), which finds the views, sizes the banner and tiles from the screen width and attaches
 * click handlers. onStart then posts three requests whose callbacks fill the banner (setAdPlay),
 * the grid (gate) and the tiles (gatepict). The tile handlers and gatepict share goodlist, so taps
 * only work once the tile response has arrived. The order is fixed: init() must have set the view
 * fields before onStart's callbacks write to them.
 */
package com.cybenex.earn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybenex.earn.FenleiActivity;
import com.cybenex.earn.GoodListActivity;
import com.cybenex.earn.GoodsDetailActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.adapter.MainAdapter;
import com.cybenex.earn.entity.Banner;
import com.cybenex.earn.entity.BannerTuUrl;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.entity.GoodsUtilEntity;
import com.cybenex.earn.util.Advertisements;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.RequestManager;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mall tab fragment with a search field, banner, four category tiles and a recommended goods
 * grid. All three requests are sent again on every onStart.
 */
public class MalleFragment extends BaseFragment {

	private View view;
	/**
	 * Kept from onCreateView so setAdPlay can pass it to Advertisements when the banner response
	 * arrives.
	 */
	private LayoutInflater inflater;
	private ScrollView myScrollView;
	private LinearLayout adLinearLayout;
	private RelativeLayout fenlei;
	private BannerTuUrl bannertu;
	/**
	 * One dialog shared by all three requests; each request calls show() before posting.
	 */
	private AlertDialogUtil alertDialogUtil = null;
	/**
	 * The first holds the parsed grid response from gate(), the second the parsed tile response
	 * from gatepict().
	 */
	private GoodsUtilEntity goodsUtilEntity,goodsUtilEntity1;
	private GridView grid;
	private MainAdapter adapter;
	private EditText sousuo;
	private TextView text1,text11,text2,text22,text4,text42,text5,text52;
	private ImageView image1,image2,image3,image4,image5;
	private RelativeLayout layout1,layout2,layout4,layout5;
	/**
	 * Entries 0 to 3 feed the four tiles' text, image and click target; null until gatepict
	 * succeeds.
	 */
	private List<GoodsEntity> goodlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard closed when the tab opens, even though the search EditText is in the
		// layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		view = inflater.inflate(R.layout.fragment_malle, container, false);
		this.inflater = inflater;
		  // Initialised before init() and before onStart's requests are sent.
		  RequestManager.init(getActivity());
		   alertDialogUtil = new AlertDialogUtil(getActivity());
		// Must run before onStart, because onStart's removeAllViews and all request callbacks use
		// the view fields set here.
		init();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the banner added on an earlier start, so returning to the tab does not stack a
		// second banner under the first.
		adLinearLayout.removeAllViews();
		setAdPlay();
		gate();
		gatepict();
	}
	  /**
	   * Posts an empty form to the recommended goods endpoint; on a success result it replaces the
	   * grid adapter with a new MainAdapter over the returned list.
	   */
	  private void gate() {
			Map<String, String> map = new HashMap<String, String>();
			String url = Consts.TuijiangGood;
			 alertDialogUtil.show();
			XUtil.Post(url, map, new MyCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					alertDialogUtil.hide();
					// Parsed with JsonToBean, while gatepict uses json2Bean for the same entity
					// type.
					goodsUtilEntity = GsonUtils.JsonToBean(result, GoodsUtilEntity.class);
					// Constant first, so a null result string fails the test instead of throwing.
					if ("success".equals(goodsUtilEntity.getResult())) {						
						// A fresh adapter each time means the grid shows only the latest response,
						// with nothing carried over from earlier starts.
						adapter = new MainAdapter(getActivity(),goodsUtilEntity.getInfo());
						grid.setAdapter(adapter);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					 alertDialogUtil.hide();
					// Network failures show a fixed string resource, not a server message.
					ToastUtil.show(getActivity(), R.string.http);
				}
			});
		}
	  
	/**
	 * Posts an empty form to the home banner endpoint and, on success, appends the view built by
	 * Advertisements.initView from the banner list to adLinearLayout; on any other result the
	 * server's message is shown as a toast.
	 */
	private void setAdPlay() {
		Map<String, String> map = new HashMap<String, String>();
		String url = Consts.ShouYeBanner;
		 alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				bannertu = GsonUtils.JsonToBean(result, BannerTuUrl.class);
				if ("success".equals(bannertu.getResult())) {
					List<Banner> banners = bannertu.getInfo();
					adLinearLayout.addView(new Advertisements(getActivity(),
							true, inflater, 2000, "shouye").initView(banners));
				} else {
					ToastUtil.show(getActivity(), bannertu.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				 alertDialogUtil.hide();
				ToastUtil.show(getActivity(), R.string.http);
			}
		});
	}

	private void init() {
		myScrollView=(ScrollView)view.findViewById(R.id.ssss);
		// Starts the page at the top.
		myScrollView.smoothScrollTo(0, 0);
		sousuo=(EditText)view.findViewById(R.id.sousuo);
		sousuo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the keyboard's search action is handled; returning false for any other
		        // action leaves it to the default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	InputMethodManager imm = (InputMethodManager)sousuo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
	                        .getWindowToken(),
	                        InputMethodManager.HIDE_NOT_ALWAYS);
		        	Intent intent=new Intent();
		    		intent.setClass(getActivity(), GoodListActivity.class);
		    		// The trimmed text is passed even when empty, so an empty search still opens
		    		// GoodListActivity.
		    		intent.putExtra("guanjianzi",sousuo.getText().toString().trim());
		    		startActivity(intent);	           
		            return true;
		        }
		        return false;
		    }
		});
		fenlei=(RelativeLayout)view.findViewById(R.id.fenlei);
		fenlei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentf=new Intent(getActivity(),FenleiActivity.class);
				startActivity(intentf);
				
			}
		});
		adLinearLayout = (LinearLayout) view.findViewById(R.id.ad_ll);
		layout1=(RelativeLayout)view.findViewById(R.id.layout1);
		layout2=(RelativeLayout)view.findViewById(R.id.layout2);
		layout4=(RelativeLayout)view.findViewById(R.id.layout4);
		layout5=(RelativeLayout)view.findViewById(R.id.layout5);
		// Sizes below are scaled from a 1080-pixel-wide design by multiplying before dividing, so
		// integer division truncates only once; on a 720-pixel screen the banner gets 720 × 400 /
		// 1080 = 266 pixels high.
		int width = getActivity().getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) adLinearLayout.getLayoutParams();
		para.height = width * 400 / 1080;
		para.width = width;
		adLinearLayout.setLayoutParams(para);
		LinearLayout.LayoutParams para1;
		para1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
		// The large tile is 564 × 468 at 1080 wide; on 720 it becomes 376 high and 312 wide.
		para1.height = width * 564 / 1080;
		para1.width = width * 468 / 1080;
		layout1.setLayoutParams(para1);
		
		LinearLayout.LayoutParams para2;
		para2 = (LinearLayout.LayoutParams) layout2.getLayoutParams();
		// The three small tiles share one size, 281 × 304 at 1080 wide, or 187 high and 202 wide
		// on a 720-pixel screen.
		para2.height = width * 281 / 1080;
		para2.width = width * 304 / 1080;
		layout2.setLayoutParams(para2);
		LinearLayout.LayoutParams para4;
		para4 = (LinearLayout.LayoutParams) layout4.getLayoutParams();
		para4.height = width * 281 / 1080;
		para4.width = width * 304 / 1080;
		layout4.setLayoutParams(para4);
		LinearLayout.LayoutParams para5;
		para5 = (LinearLayout.LayoutParams) layout5.getLayoutParams();
		para5.height = width * 281 / 1080;
		para5.width = width * 304 / 1080;
		layout5.setLayoutParams(para5);
		
		text1=(TextView) view.findViewById(R.id.text1);
		text11=(TextView) view.findViewById(R.id.text11);
		text2=(TextView) view.findViewById(R.id.text2);
		text22=(TextView) view.findViewById(R.id.text22);
		text4=(TextView) view.findViewById(R.id.text4);
		text42=(TextView) view.findViewById(R.id.text42);
		text5=(TextView) view.findViewById(R.id.text5);
		text52=(TextView) view.findViewById(R.id.text52);
		image1=(ImageView) view.findViewById(R.id.image1);
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
	    		intent.setClass(getActivity(), GoodListActivity.class);
	    		// goodlist is set only when the picture request succeeds, and tile clicks index it
	    		// directly; until then a tap does nothing. Tiles 0 to 3 map to layout1, layout2,
	    		// layout4 and layout5.
	    		if (goodlist == null) {
	    			return;
	    		}
	    		// The tile's id from the tile response goes under the "id" extra, while the search
	    		// box uses "guanjianzi" for the same activity.
	    		intent.putExtra("id",goodlist.get(0).getId());
	    		startActivity(intent);	
				
			}
		});
		image2=(ImageView) view.findViewById(R.id.image2);
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
	    		intent.setClass(getActivity(), GoodListActivity.class);
	    		if (goodlist == null) {
	    			return;
	    		}
	    		intent.putExtra("id",goodlist.get(1).getId());
	    		startActivity(intent);		
				
			}
		});
		image4=(ImageView) view.findViewById(R.id.image4);
		layout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
	    		intent.setClass(getActivity(), GoodListActivity.class);
	    		if (goodlist == null) {
	    			return;
	    		}
	    		intent.putExtra("id",goodlist.get(2).getId());
	    		startActivity(intent);		
				
			}
		});
		image5=(ImageView) view.findViewById(R.id.image5);
		layout5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
	    		intent.setClass(getActivity(), GoodListActivity.class);
	    		if (goodlist == null) {
	    			return;
	    		}
	    		intent.putExtra("id",goodlist.get(3).getId());
	    		startActivity(intent);		
				
			}
		});
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid items open the detail screen rather than the list screen the tiles and
				// search open.
				Intent intent =new Intent(getActivity(), GoodsDetailActivity.class);
				// position indexes the list shown, the one handed to MainAdapter by the last
				// successful gate().
				intent.putExtra("goodsId", ((GoodsEntity) parent.getItemAtPosition(position)).getProduct_id());
    			startActivity(intent);
				
			}
		});
	}
	/**
	 * Posts an empty form to the goods picture endpoint and, on success, stores the list in
	 * goodlist, then writes each of entries 0 to 3 into one tile: class name and content into its
	 * two text views and its image into its ImageView.
	 */
	private void gatepict() {
		Map<String, String> map = new HashMap<String, String>();
		String url = Consts.ShangpinPicture;
		 alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				goodsUtilEntity1 = GsonUtils.json2Bean(result, GoodsUtilEntity.class);
				if ("success".equals(goodsUtilEntity1.getResult())) {						
					// Assigned before the tiles are filled, so taps work as soon as this line
					// runs; the code reads indices 0 to 3 without a size check, so the list must
					// hold at least four entries.
					goodlist=goodsUtilEntity1.getInfo();
					text1.setText(goodlist.get(0).getClass_Name());
					text11.setText(goodlist.get(0).getContent());
					text2.setText(goodlist.get(1).getClass_Name());
					text22.setText(goodlist.get(1).getContent());
					text4.setText(goodlist.get(2).getClass_Name());
					text42.setText(goodlist.get(2).getContent());
					text5.setText(goodlist.get(3).getClass_Name());
					text52.setText(goodlist.get(3).getContent());
                 // The empty-string test goes first, since "".equals(null) is false; a null image
                 // then fails the second test and takes the fallback branch.
                 if(!"".equals(goodlist.get(0).getImg())&&goodlist.get(0).getImg()!=null){
                	    // The image path from the response is appended to Consts.goods_url to form
                	    // the address loaded into the tile.
                	    XUtilsImageUtils.display(image1,
								Consts.goods_url + goodlist.get(0).getImg());
                 }
                 else{
                	 // With no image, tile 0 shows moren1; tile 1 shows moren2, and tiles 2 and 3
                	 // also fall back to moren1.
                	 image1.setImageDrawable(ContextCompat.getDrawable(image1.getContext(), R.drawable.moren1));
                 }			
			     if(!"".equals(goodlist.get(1).getImg())&&goodlist.get(1).getImg()!=null){
            	    XUtilsImageUtils.display(image2,
							Consts.goods_url + goodlist.get(1).getImg());
             }
             else{
            	 image2.setImageDrawable(ContextCompat.getDrawable(image2.getContext(), R.drawable.moren2));
             }
			     if(!"".equals(goodlist.get(2).getImg())&&goodlist.get(2).getImg()!=null){
	            	    XUtilsImageUtils.display(image4,
								Consts.goods_url + goodlist.get(2).getImg());
	             }
	             else{
	            	 image4.setImageDrawable(ContextCompat.getDrawable(image4.getContext(), R.drawable.moren1));
	             }
				     if(!"".equals(goodlist.get(3).getImg())&&goodlist.get(3).getImg()!=null){
		            	    XUtilsImageUtils.display(image5,
									Consts.goods_url + goodlist.get(3).getImg());
		             }
		             else{
		            	 image5.setImageDrawable(ContextCompat.getDrawable(image5.getContext(), R.drawable.moren1));
		             }
					}else {
						// A non-success result leaves goodlist at its previous value, so the tiles
						// keep working if an earlier start loaded them.
						ToastUtil.show(getActivity(), goodsUtilEntity1.getMessage());
					}
				}
			

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				 alertDialogUtil.hide();
				// Same fixed network-error toast as the other two requests.
				ToastUtil.show(getActivity(), R.string.http);
			}
		});
	}
}
