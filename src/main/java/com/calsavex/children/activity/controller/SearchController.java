/*
 * Fills one row view of search results for four kinds of item: players, courseware, videos and
 * classrooms. Each setter registers the shared click listener, stores the bean as the view's tag
 * so the listener can read the item back, loads images asynchronously with a default drawable, and
 * colours the first match of the search keyword in the title with one static orange span.
 */
package com.calsavex.children.activity.controller;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.search.SearchResultModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.manager.AsyncImageManager;

public class SearchController {
    /**
     * One span instance is reused for every highlighted string built by this class.
     */
    static ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
            Color.parseColor("#fc8163"));

    public static void setPlayer(View v, SearchResultModel.PlayerBean playerBean,
                                 String keyword, View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
        // The tag carries the bean to onClickListener, which receives only the view.
        v.setTag(playerBean);
        AsyncImageManager.downloadAsync((ImageView) v.findViewById(R.id.iv_head), FileUtils.getLittleMediaUrl(playerBean.headImgPath), R.drawable.children_default);
        SpannableString spanString = new SpannableString(playerBean.nickName);
        // Only the first occurrence is highlighted; indexOf is case-sensitive, and an empty
        // keyword gives index 0 and length 0, a zero-width span.
        int index = playerBean.nickName.indexOf(keyword);
        int len = keyword.length();
        if (index != -1) {
            // INCLUSIVE_EXCLUSIVE: text inserted at the start of the match would take the colour,
            // text inserted at its end would not.
            spanString.setSpan(foregroundColorSpan, index, index + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(spanString);
        TextView tvAge =  ((TextView) v.findViewById(R.id.tv_age));
        // Gender 1 gets the male background and any other value the female one; the age is drawn
        // as text over it.
        if(playerBean.gender == 1){
            tvAge.setBackgroundResource(R.drawable.pic_male);
        }else{
            tvAge.setBackgroundResource(R.drawable.pic_famale);
        }
        tvAge.setText(""+playerBean.age);
        ((TextView) v.findViewById(R.id.tv_info)).setVisibility(View.GONE);
        TextView tvTeacher = (TextView) v.findViewById(R.id.tv_teacher_icon);
        // The teacher badge shows only for role 2 and is hidden otherwise, so a reused row view
        // does not keep a stale badge.
        if(playerBean.role == 2){
            tvTeacher.setVisibility(View.VISIBLE);
        }else{
            tvTeacher.setVisibility(View.GONE);
        }
    }

    public static void setCourseWare(View v, SearchResultModel.CoursewareBean playerBean, String
            keyword, View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
        v.setTag(playerBean);
        // The courseware cover URL is used as given, whereas head image paths pass through
        // FileUtils.getLittleMediaUrl.
        AsyncImageManager.downloadAsync((ImageView) v.findViewById(R.id.iv_head), playerBean.cwCover, R.drawable.children_default);
        TextView tvName = ((TextView) v.findViewById(R.id.tv_name));
        SpannableString spanString = new SpannableString(playerBean.name);
        int index = playerBean.name.indexOf(keyword);
        int len = keyword.length();
        if (index != -1) {
            spanString.setSpan(foregroundColorSpan, index, index + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvName.setText(spanString);
    }

    public static void setVideo(View v, SearchResultModel.ExerciseBean exerciseBean, String keyword,
                                View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
        v.setTag(exerciseBean);
        // Two images load here: the video's cover into iv_head and the uploader's avatar into
        // iv_user_head.
        AsyncImageManager.downloadAsync((ImageView) v.findViewById(R.id.iv_head), exerciseBean.frontCover, R.drawable.children_default);
        AsyncImageManager.downloadAsync((ImageView) v.findViewById(R.id.iv_user_head), FileUtils.getLittleMediaUrl(exerciseBean.headImgPath), R.drawable.children_default);
        SpannableString spanString = new SpannableString(exerciseBean.name);
        int index = exerciseBean.name.indexOf(keyword);
        int len = keyword.length();
        if (index != -1) {
            spanString.setSpan(foregroundColorSpan, index, index + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(spanString);
        ((TextView) v.findViewById(R.id.tv_info)).setText(exerciseBean.nickName);
        ((TextView) v.findViewById(R.id.tv_bbd_count)).setText(Util.formatNumber(exerciseBean.stsCount));
    }

    public static void setClassRoom(View v, SearchResultModel.ClassroomBean classroomBean,
                                    String keyword, View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
        v.setTag(classroomBean);
        AsyncImageManager.downloadAsync((ImageView) v.findViewById(R.id.iv_head), classroomBean.frontCover, R.drawable.children_default);
        SpannableString spanString = new SpannableString(classroomBean.className);
        int index = classroomBean.className.indexOf(keyword);
        int len = keyword.length();
        if (index != -1) {
            spanString.setSpan(foregroundColorSpan, index, index + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(spanString);
        ((TextView) v.findViewById(R.id.tv_info)).setText(MApplication.getInstance().getString(R.string.admin) + classroomBean.masterName);
        ((TextView) v.findViewById(R.id.tv_class_number_count)).setText(Util.getString(R.string.people_count) + classroomBean.memberNum);
    }
}
