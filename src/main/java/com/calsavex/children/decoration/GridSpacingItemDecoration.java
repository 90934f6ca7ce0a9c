/*
 * Spaces RecyclerView grid items evenly by column, leaving a fixed count of leading header
 * positions with zero offsets.
 */
package com.calsavex.children.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing;
	private boolean includeEdge;
	private int headerNum;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
		this.headerNum = headerNum;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Subtracting headerNum makes the first grid item 0 and headers negative.
		int position = parent.getChildAdapterPosition(view) - headerNum; // item position
		if (position >= 0) {
			int column = position % spanCount; // item column

			if (includeEdge) {
				// Example, spanCount 3, spacing 30: columns get left/right 30/10, 20/20, 10/30, so
				// every item loses 40 and gaps are 30.
				outRect.left = spacing - column * spacing / spanCount;
				outRect.right = (column + 1) * spacing / spanCount;

				if (position < spanCount) { // top edge
					outRect.top = spacing;
				}
				outRect.bottom = spacing; // item bottom
			} else {
				// Same inputs give 0/20, 10/10, 20/0: no outer margin, inner gaps still 30.
				outRect.left = column * spacing / spanCount;
				outRect.right = spacing - (column + 1) * spacing / spanCount;
				if (position >= spanCount) {
					outRect.top = spacing; // item top
				}
			}
		} else {
			outRect.left = 0;
			outRect.right = 0;
			outRect.top = 0;
			outRect.bottom = 0;
		}
	}
}
