/*
 * Pages through ChosenContentModel entries in a ViewPager, showing each entry's image bounded by
 * the screen size. Pages removed by destroyItem go into a pool that instantiateItem draws from
 * before inflating anything new. Each bitmap is fetched on a background pool and then posted to
 * the UI thread. A pooled view can be reassigned before its fetch finishes, so the image view's
 * tag records the position it was last bound to, and only a result for that position is applied.
 */
package com.calsavex.children.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.ChosenContentModel;
import com.obtazo.library.abs.AbsPagerAdapter;
import com.obtazo.library.manager.CacheImageManager;
import com.obtazo.library.manager.ThreadPoolManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
* @ClassName: ImageFilePagerAdapter 
* @Description: 图片浏览
*
 */
public final class ImageFilePagerAdapter extends AbsPagerAdapter {
	private final List<ChosenContentModel> list;
	/**
	 * Pool of detached pages waiting for reuse.
	 */
	private final Set<View> views = new HashSet<View>();
	private final int width;
	private final int height;

	public ImageFilePagerAdapter(List<ChosenContentModel> files) {
		this.list = files;
		// Screen size captured once; it bounds every decoded bitmap.
		DisplayMetrics displayMetrics = MApplication.getInstance().getResources().getDisplayMetrics();
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		View view;
		final Holder holder;
		if (views.isEmpty()) {
			holder = new Holder();
			view = View.inflate(container.getContext(), R.layout.item_viewpager_image, null);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);
		} else {
			view = views.iterator().next();
			views.remove(view);
			holder = (Holder) view.getTag();
		}
		ChosenContentModel bean = list.get(position);
		// Only entries with collectType 1 get an image load.
		if (bean.collectType == 1) {
			setImageMedia(position, holder, bean);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		views.add(view);
	}

	private void setImageMedia(final int position, final Holder holder, final ChosenContentModel file) {
		// Clearing the drawable hides the previous page's bitmap while the new one loads.
		holder.imageView.setImageDrawable(null);
		holder.imageView.setTag(position);
		ThreadPoolManager.cacheExecute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = CacheImageManager.getImage(file.collectUrl, width, height);
				if (bitmap != null) {
					setImageView(position, holder.imageView, bitmap);
				}
			}
		});
	}

	private void setImageView(final int position, final ImageView imageView, final Bitmap bitmap) {
		final Activity activity = (Activity) imageView.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when the activity is finishing or the view has since been rebound to
				// another position.
				if (!activity.isFinishing() && (Integer)imageView.getTag() == position) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private static final class Holder {
		ImageView imageView;
	}

	public ChosenContentModel getItem(int position) {
		return list == null ? null : list.get(position);
	}
}
