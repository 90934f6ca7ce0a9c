/*
 * Lists video copies in a RecyclerView. Each item's cover is sized from the parent's inner height,
 * less a 12dp margin and the measured height of one line of 12sp text, with the width set to 16:9
 * of that height. Binding decodes the cover from its file path, shows a round number that counts
 * down from the item count, shows a relative time, and reveals a "current play" overlay when the
 * item's uid matches the current selection. A click reads the model from the view's tag, makes it
 * the selection, rebinds every row, then tells the listener.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.utils.RelativeDateFormat;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.util.DipUtil;

import java.util.Date;
import java.util.List;

public class MoreVideoAdapter extends RecyclerView.Adapter<MoreVideoAdapter.MoreVideoViewHolder>
        implements View.OnClickListener {

    public static final String TAG = MoreVideoAdapter.class.getSimpleName();

    /**
     * Called after a click changes the selected video, with the newly selected model.
     */
    public interface ChangeVideoListener {
        void onChangeVideo(VideoCopysModel videoCopysModels);
    }

    private List<VideoCopysModel> mVideoCopyModels;

    /**
     * Used only in the constructor to measure the text height.
     */
    private Paint mTextHeightMeasurePaint;

    private ChangeVideoListener mListener;

    /**
     * Compared by uid in onBindViewHolder, so it must be non-null before any row is bound.
     */
    private VideoCopysModel mCurSelectModel;

    /**
     * Pixel height of the measured string's bounds; subtracted from the parent height when sizing
     * covers.
     */
    private int mTextHeight;

    private int mItemCountEveryPage = 5;

    private int mPaddingEveryItem = DipUtil.getIntDip(5f);

    /**
     * Static counters shared by all instances; they are incremented on each create or bind and
     * appear only in log output.
     */
    private static int createViewHolders = 0;
    private static int bindViewHolders = 0;

    public MoreVideoAdapter(List<VideoCopysModel> videoCopys,
                            ChangeVideoListener listener,
                            VideoCopysModel curSelectModel) {
        mVideoCopyModels = videoCopys;

        mTextHeightMeasurePaint = new Paint();
        // Converts 12sp to pixels with the app's display metrics and truncates the result to an
        // int.
        mTextHeightMeasurePaint.setTextSize((int)TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                        MApplication.getInstance().getResources().getDisplayMetrics()));
        Rect bounds = new Rect();
        // Measures the bounding rectangle of the ok string so that only its glyph height is used.
        mTextHeightMeasurePaint.getTextBounds(Util.getString(R.string.ok), 0,
                Util.getString(R.string.ok).length(), bounds);
        mTextHeight = bounds.height();
        mListener = listener;
        mCurSelectModel = curSelectModel;
    }

    /**
     * Does not notify the adapter, so the overlay moves only when rows are next bound.
     */
    public void setCurSelectModel(VideoCopysModel curSelectModel) {
        mCurSelectModel = curSelectModel;
    }

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    LayoutInflater inflater;

    @Override
    public MoreVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.item_more_video,
                parent,
                false);
        MoreVideoViewHolder viewHolder = new MoreVideoViewHolder(view);

        // For example, a parent 400px tall with 10px top and bottom padding, 12dp equal to 24px
        // and a text height of 20px gives 400 - 20 - 24 - 20 = 336px. The width is then 336 × 16 /
        // 9 = 597px after truncation. The parent height is read at creation time.
        int realHeight = parent.getHeight()
                - parent.getPaddingTop()
                - parent.getPaddingBottom()
                - DipUtil.getIntDip(12f) - mTextHeight;


        // 16:9 cover
        int realWidth = (int) (realHeight * (16f / 9));

        ViewGroup.LayoutParams ivParams = viewHolder.ivCover.getLayoutParams();
        ivParams.height = realHeight;
        ivParams.width = realWidth;
        viewHolder.ivCover.setLayoutParams(ivParams);

        // The overlay container gets the cover's exact size so it sits over the cover.
        ViewGroup.LayoutParams ivParentParams = viewHolder.rlCurPlay.getLayoutParams();
        ivParentParams.height = realHeight;
        ivParentParams.width = realWidth;
        viewHolder.rlCurPlay.setLayoutParams(ivParentParams);

        // The item is as wide as its cover and fills the parent's height.
        ViewGroup.LayoutParams itemParams = view.getLayoutParams();
        itemParams.width = realWidth;
        itemParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(itemParams);

        Log.e(TAG, "onCreateViewHolder:::  " + ++createViewHolders
                + "   realWidth:" + realWidth
                + "   realHeight:" + realHeight
                + "  parentHeight:" + (parent.getHeight()
                - parent.getPaddingTop()
                - parent.getPaddingBottom())
                + "   5dp" + DipUtil.getIntDip(5f)
                + "   textHeight:" + mTextHeight);


        // The adapter itself handles clicks for every item; onBindViewHolder's tag tells it which
        // model was clicked.
        view.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MoreVideoViewHolder holder, int position) {
        VideoCopysModel videoCopy = mVideoCopyModels.get(position);
        // Decodes the cover image file on the calling thread each time a row is bound.
        Bitmap bm = BitmapFactory.decodeFile(videoCopy.getCover());
        holder.ivCover.setImageBitmap(bm);
        // Round numbers run backwards: with 5 items, position 0 shows 5 and position 4 shows 1,
        // each inserted into the times format string.
        holder.tvRound.setText(String.format(MApplication.getInstance().getApplicationContext().getResources().getString(R.string.times), "" + (getItemCount() - position)));
        // getLastModify is treated as epoch milliseconds and shown as a date relative to now.
        String time = RelativeDateFormat.format(new Date(videoCopy.getLastModify()));
        holder.tvTime.setText(time);
        // onClick reads this tag to know which model was tapped.
        holder.itemView.setTag(videoCopy);

        // Only the row whose uid equals the selection's uid shows the overlay. Every other row
        // hides it, which also clears the overlay from recycled views.
        if (videoCopy.uid.equals(mCurSelectModel.uid)) {
            holder.rlCurPlay.setVisibility(View.VISIBLE);
        } else {
            holder.rlCurPlay.setVisibility(View.GONE);
        }

        Log.e(TAG, "onBindViewHolder: " + ++bindViewHolders
                + "   view width:" + holder.ivCover + "  rootview:" +
                holder.itemView + "   rootview height--->"
                + holder.itemView.getHeight() + "   rootview width-->" + holder.itemView.getWidth());
    }

    @Override
    public int getItemCount() {
        return mVideoCopyModels.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is null for a view that was never bound, and such clicks are ignored.
        VideoCopysModel vm = (VideoCopysModel) v.getTag();
        if (vm != null) {
            mCurSelectModel = vm;
            // Rebinds every row so the old selection's overlay hides and the new one shows.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onChangeVideo(vm);
            }
        }
    }

    /**
     * Caches the item's subviews once so binding avoids repeated lookups.
     */
    public static class MoreVideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCover;

        public TextView tvRound;

        public TextView tvTime;

        public RelativeLayout rlText;

        public RelativeLayout rlCurPlay;

        public MoreVideoViewHolder(View itemView) {
            super(itemView);
            rlText = (RelativeLayout) itemView.findViewById(R.id.rl_text);
            tvRound = (TextView) itemView.findViewById(R.id.tv_round);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            rlCurPlay = (RelativeLayout) itemView.findViewById(R.id.rl_cur_play);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
