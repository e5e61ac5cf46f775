package com.cybenex.earn.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.cybenex.earn.R;

import java.util.ArrayList;

/**
 * 筛选栏: a row of toggle tabs; a tab opens its filter panel below the bar in a PopupWindow, one
 * panel at a time, and a second tap or onPressBack closes it.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	private int mSelectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Builds one tab per title for the panel at the same index. Each call starts afresh, as the
	 * caller hands in new panels on every start.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		closePopup();
		mPopupWindow = null;
		mSelectPosition = -1;
		mToggleButtons.clear();
		mViewArray.clear();
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < viewArray.size(); i++) {
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addView(tButton, lp);
			mToggleButtons.add(tButton);
			mViewArray.add(viewArray.get(i));
			setTitle(i < textArray.size() ? textArray.get(i) : "", i);
			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			ToggleButton tButton = mToggleButtons.get(position);
			// A ToggleButton shows textOn/textOff when it is checked or unchecked, so all three are set.
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * Closes the open panel. Returns true if one was open.
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}

	private void onTabClick(int position) {
		boolean wasOpen = mPopupWindow != null && mPopupWindow.isShowing()
				&& mSelectPosition == position;
		closePopup();
		if (wasOpen) {
			return;
		}
		View panel = mViewArray.get(position);
		if (panel.getParent() instanceof ViewGroup) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		mPopupWindow = new PopupWindow(panel, getWidth() > 0 ? getWidth()
				: LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(this);
		mSelectPosition = position;
		mToggleButtons.get(position).setChecked(true);
		if (panel instanceof ViewBaseAction) {
			((ViewBaseAction) panel).showMenu();
		}
		mPopupWindow.showAsDropDown(this, 0, 0);
	}

	private void closePopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (mSelectPosition >= 0 && mSelectPosition < mToggleButtons.size()) {
			mToggleButtons.get(mSelectPosition).setChecked(false);
			View panel = mViewArray.get(mSelectPosition);
			if (panel instanceof ViewBaseAction) {
				((ViewBaseAction) panel).hideMenu();
			}
		}
		mSelectPosition = -1;
	}
}
