/*
 * onMeasure walks the visible children using the width left after padding, counts how many rows
 * they wrap into and records the tallest child plus its vertical spacing in lineHeight. onLayout
 * then repeats the same wrapping walk and places each row lineHeight below the previous one.
 * onLayout therefore needs onMeasure to have run first for the measured sizes and lineHeight.
 * Every child must carry this class's LayoutParams, or the casts in both passes fail.
 */
package com.evvovo.qc.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, and starts a new row when the next child does not
 * fit the width.
 */
public class PredicateLayout extends ViewGroup {

	/**
	 * Shared between the passes: onMeasure writes it and onLayout reads it as the fixed step
	 * between rows, so all rows get the same height.
	 */
	private int lineHeight;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Added to x after each child, including the last child in a row.
		 */
		public final int horizontal_spacing;
		public final int vertical_spacing;

		public LayoutParams(int horizontal_spacing, int vertical_spacing) {
			// The 0 by 0 base size is never read, because children are measured with the specs
			// built in onMeasure and not from these params.
			super(0, 0);
			this.horizontal_spacing = horizontal_spacing;
			this.vertical_spacing = vertical_spacing;
		}
	}

	public PredicateLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// AT_MOST lets a child be narrower than a row but never wider, and UNSPECIFIED height lets
		// each child take its natural height.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// rows starts at 1, so with no visible children the height is one lineHeight, which is
		// then 0, plus the padding.
		int x = 0, rows = 1;
		lineHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(childWidthSpec, childHeightSpec);
			// every row is as high as the tallest child, so onLayout can step by lineHeight
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);
			// x > 0 keeps a child wider than the row on a row of its own instead of opening an
			// empty row before it; for example, with width 300 and x at 250, a 100-wide child
			// wraps because 350 exceeds 300.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				rows++;
			}
			// The spacing counts toward x but not toward the fit test of the child it follows, so
			// a child can end flush with the edge.
			x += child.getMeasuredWidth() + lp.horizontal_spacing;
		}
		// The width is whatever size the parent offers, whatever the spec mode; the height is rows
		// times lineHeight plus padding, so 3 rows of 40 with 4 padding top and bottom gives 128.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				rows * lineHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Because x starts at getPaddingLeft, testing against this bound is the same as
		// onMeasure's test against the padded width, so both passes break rows at the same
		// children.
		final int width = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop();

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Same wrap rule as onMeasure, with getPaddingLeft standing where onMeasure has 0.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
				x = getPaddingLeft();
				y += lineHeight;
			}
			// Children shorter than lineHeight are aligned to the top of their row.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + lp.horizontal_spacing;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams carry the spacings that both passes read.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get one pixel of spacing each way.
		return new LayoutParams(1, 1);
	}
}
