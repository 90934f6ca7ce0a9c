package com.calsavex.children.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.model.PhotoListModel;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;

/**
 * 班级风采(作品集)的图片编辑：已有图片、本地新选的图片，最后一格为添加
 * 删除已有图片时记下其id(deleteIds)，删除本地图片时从待上传列表中移除
 */
public class H5PhotoListRecyclerAdapter extends AbsRecyclerAdapter<PhotoListModel, H5PhotoListRecyclerAdapter.PhotoHolder> {

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    /**
     * 要删除的已上传图片id
     */
    public ArrayList<String> deleteIds = new ArrayList<String>();
    /**
     * 待上传的本地图片路径
     */
    private ArrayList<String> localImages;

    private addPhotoListener photoListener;

    public H5PhotoListRecyclerAdapter(ArrayList<String> localImages) {
        this.localImages = localImages;
    }

    public void setPhotoListener(addPhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    public void add(PhotoListModel model) {
        list.add(model);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= list.size() ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int spanCount = 3;
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        }
        int width = parent.getWidth() > 0 ? parent.getWidth() : DipUtil.getScreenWidth();
        int size = width / spanCount;

        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView ivImage = new ImageView(parent.getContext());
        ivImage.setId(R.id.iv_image);
        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(ivImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView ivDelete = new ImageView(parent.getContext());
        ivDelete.setId(R.id.iv_delete);
        ivDelete.setImageResource(R.drawable.teacher_class_delete);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DipUtil.getIntDip(24), DipUtil.getIntDip(24));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        root.addView(ivDelete, lp);
        if (viewType == TYPE_ADD) {
            root.setBackgroundColor(Color.parseColor("#f1f1f1"));
            ivImage.setScaleType(ImageView.ScaleType.CENTER);
            ivImage.setImageResource(R.drawable.btn_add);
            ivDelete.setVisibility(View.GONE);
        }
        return new PhotoHolder(root, ivImage, ivDelete);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoListener != null) {
                        photoListener.onAddPhotoClickListener();
                    }
                }
            });
            return;
        }
        PhotoListModel model = getItem(position);
        if (model.localPath != null) {
            AsyncImageManager.loadFromSdcard(holder.ivImage, model.localPath.getPath(), DipUtil.getIntDip(120), DipUtil.getIntDip(120));
        } else {
            loadImage(holder.ivImage, position, model.url, R.drawable.children_default);
        }
        holder.itemView.setOnClickListener(null);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= list.size()) {
                    return;
                }
                PhotoListModel removed = list.remove(pos);
                if (removed.localPath != null) {
                    localImages.remove(removed.localPath.getPath());
                } else if (removed.uid != null && !removed.uid.isEmpty()) {
                    deleteIds.add(removed.uid);
                }
                notifyDataSetChanged();
            }
        });
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivDelete;

        public PhotoHolder(View itemView, ImageView ivImage, ImageView ivDelete) {
            super(itemView);
            this.ivImage = ivImage;
            this.ivDelete = ivDelete;
        }
    }

    /**
     * 点击添加图片
     */
    public interface addPhotoListener {
        void onAddPhotoClickListener();
    }
}
