/*
 * Static helpers that build an empty-state view and register it on a ReFreshListView through
 * setEmptyView. Each helper inflates a layout with no parent, sets the custom typeface on its
 * texts, wires any button, and gives the view AbsListView layout parameters. The variants differ
 * in their targets: the teacher view opens class creation, the student views open search, the
 * no-network view opens Wi-Fi settings, and the no-class dynamic view has no button. All but
 * initStudentDynamicEmptyView return at once if the activity is null or finishing.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.CreateClassActivity;
import com.calsavex.children.activity.find.SearchActivity;
import com.obtazo.library.widget.ReFreshListView;

public class EmptyViewManager {

    public static void initTeacherNoClassEmptyView(final Activity activity, ReFreshListView listView) {
        // Stops before inflating, so a finishing activity leaves the list's current empty view in
        // place.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Inflated with a null parent, so the root's layout parameters from XML are not applied;
        // they are set explicitly further down.
        View view = LayoutInflater.from(activity).inflate(R.layout.children_home_lay_teacher_no_class, null);
        Button btn_search = (Button) view.findViewById(R.id.btn_search_class);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For teachers the button in this layout opens class creation, even though its id
                // says search.
                Intent intent = new Intent(activity, CreateClassActivity.class);
                activity.startActivity(intent);
            }
        });
        Util.setTypeFace(btn_search);

        View tv_label_search = view.findViewById(R.id.tv_label_search);
        Util.setTypeFace((TextView) tv_label_search);

        // Full width and content height, set as AbsListView parameters to match the list the view
        // is registered on.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        listView.setEmptyView(view);
    }

    public static void initStudentNoClassEmptyView(final Activity activity, ReFreshListView listView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.lay_children_home_no_data, null);
        Button btn_search = (Button) view.findViewById(R.id.btn_search_class);
        Util.setTypeFace(btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For students the same button id opens the search screen.
                activity.startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        View tv_label_search = view.findViewById(R.id.tv_label_search);
        Util.setTypeFace((TextView) tv_label_search);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(view);
    }

    public static void initStudentNoClassDynamicEmptyView(final Activity activity, ReFreshListView listView) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This layout has no button or label lookup, so only the layout parameters are set.
        View view = LayoutInflater.from(activity).inflate(R.layout.children_home_lay_no_class_dynamic, null);

        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        listView.setEmptyView(view);
    }

    public static void initStudentDynamicEmptyView(final Activity activity, ReFreshListView listView) {
        // This helper has no activity check, so callers must pass a live, non-null activity.
        View view = LayoutInflater.from(activity).inflate(R.layout.lay_children_home_no_data, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Reuses the student no-data layout but swaps in the no-dynamic image.
        imageView.setImageResource(R.drawable.child_home_ic_no_dynamic);
        Button btn_search = (Button) view.findViewById(R.id.btn_search_class);
        Util.setTypeFace(btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        View tv_label_search = view.findViewById(R.id.tv_label_search);
        Util.setTypeFace((TextView) tv_label_search);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(view);
    }

    public static void initNoNetworkEmptyView(final Activity activity, ReFreshListView listView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The layout reuses the btn_search_class id for its button, which opens Wi-Fi settings
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.lay_children_listview_no_network_empty, null);
        Button btn_search = (Button) view.findViewById(R.id.btn_search_class);
        Util.setTypeFace(btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(intent);
            }
        });
        View tv_label_search = view.findViewById(R.id.tv_label_search);
        Util.setTypeFace((TextView) tv_label_search);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        listView.setEmptyView(view);
    }

}
