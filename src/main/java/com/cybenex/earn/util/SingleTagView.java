/*
 * Lays its TagView children out left to right and starts a new row when the next tag would pass
 * the right padding edge; onMeasure and onLayout apply the same wrap test, so the measured size
 * and the placement agree. setTags rebuilds the children from a copy of the list, so child j and
 * mTags entry j always belong together, which the single-mode click loop relies on. Both spacings
 * default to 10dp when the FlowLayout attributes are absent.
 */
package com.cybenex.earn.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.earn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格标签：a flow of TagViews, one per Tag and in the Tags' order, wrapping onto new lines
 * (spacing from the FlowLayout attributes). In single mode a click first paints every other tag
 * back to the plain background, then hands the click to the listener, which paints the clicked one.
 */
public class SingleTagView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, List<Tag> tags, Tag tag, boolean isSingle);
	}

	private List<Tag> mTags = new ArrayList<Tag>();
	private boolean isSingle = false;
	/**
	 * 0 means each tag falls back to its own background id; when both are 0 the background is left
	 * as it was.
	 */
	private int tagViewBackgroundRes = 0;
	private OnTagClickListener onTagClickListener;
	private int horizontalSpacing;
	private int verticalSpacing;

	public SingleTagView(Context context) {
		this(context, null);
	}

	public SingleTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, def);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, def);
		a.recycle();
	}

	public void setIsSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	/** Builds the tag views at once; the caller may reuse its list, the Tags themselves are kept. */
	public void setTags(List<Tag> tags) {
		// Copying keeps later changes to the caller's list from breaking the index pairing between
		// children and mTags.
		mTags = new ArrayList<Tag>(tags);
		removeAllViews();
		for (int i = 0; i < mTags.size(); i++) {
			final Tag tag = mTags.get(i);
			final TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			tagView.setGravity(Gravity.CENTER);
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Horizontal padding is twice the vertical: 8dp top and bottom, 16dp left and right.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					getResources().getDisplayMetrics());
			tagView.setPadding(pad * 2, pad, pad * 2, pad);
			paintPlain(tagView, tag);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSingle) {
						for (int j = 0; j < getChildCount(); j++) {
							// The clicked view is skipped, so the listener gets it unchanged and
							// decides how to paint it.
							if (getChildAt(j) != tagView) {
								paintPlain((TagView) getChildAt(j), mTags.get(j));
							}
						}
					}
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(tagView, mTags, tag, isSingle);
					}
				}
			});
			addView(tagView);
		}
	}

	/** The plain background for clicks from now on; views already painted keep theirs. */
	public void setTagViewBackgroundRes(int res) {
		this.tagViewBackgroundRes = res;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	private void paintPlain(TagView tagView, Tag tag) {
		// A view-wide background set through setTagViewBackgroundRes wins over the Tag's own.
		int res = tagViewBackgroundRes != 0 ? tagViewBackgroundRes : tag.getBackgroundResId();
		if (res != 0) {
			tagView.setBackgroundResource(res);
		}
		// Every plain paint also resets the text to black, undoing a selected colour.
		tagView.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width gives no wrap limit, so all tags stay on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child may be at most the row width; its height is unconstrained.
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// x > 0 keeps a tag wider than the row alone on a row instead of first adding an empty
			// one. With maxWidth 300, spacing 10 and tags 120 wide: the second starts at 130 and
			// 130 + 120 = 250 fits; a third at 260 gives 380 > 300, so it wraps.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + verticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			x += w + horizontalSpacing;
			// x minus the trailing spacing is the row's real right edge; widest keeps the longest
			// row seen.
			widest = Math.max(widest, x - horizontalSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Adds the last row, which the loop never closes, and the vertical padding.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// EXACTLY keeps the given width; AT_MOST caps the widest row plus padding at the given
		// size; UNSPECIFIED uses the widest row plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(widest + getPaddingLeft() + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right limit in local coordinates; counting x from the left padding, this matches
		// onMeasure's width minus both paddings.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight + verticalSpacing;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
