/*
 * Produces the home category list and turns it into pages of grids. loadClassicFromNet runs a
 * request task that is built once and then reused; a non-empty network list goes to the subclass
 * through onClassisLoaded. An empty result, a failure or a cancel instead goes to
 * loadLocalClassicData, which uses dbModel when it has entries and otherwise a built-in list of
 * eight categories, created on first need. inflatGridView takes any such model, sorts its entries
 * and splits them into pages of at most eight entries, one GridView per page.
 */
package com.calsavex.children.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.adapter.HomeClassicGridAdapter;
import com.calsavex.children.model.ClassicInfoModel;
import com.calsavex.children.model.ClassicModel;
import com.calsavex.children.task.GetClassicInfoTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class HomeClassicManager {
    public abstract void onClassisLoaded(ClassicInfoModel classicInfoModel);

    public abstract void onClassicLoadError(String error);

    private ClassicInfoModel localModel;
    private ClassicInfoModel dbModel;

    /**
     * 初始化本地配置分类
     */
    private void initDefaultClassic() {
        // Builds the fallback list used when neither the network nor dbModel supplies categories.
        // Each entry gets a negative string id, an icon, a localized title and a sort key.
        ArrayList<ClassicModel> classicModels = new ArrayList<>();

        ClassicModel childrenSong = new ClassicModel("-1", R.drawable.home_ico_chinesesong, Util.getString(R.string.chinese_music),0);
        ClassicModel childrenSEmjo = new ClassicModel("-2", R.drawable.home_ico_expression, Util.getString(R.string.emoji),1);
        ClassicModel childrenStory = new ClassicModel("-3", R.drawable.home_ico_story, Util.getString(R.string.talk_story),2);
        ClassicModel childrenDance = new ClassicModel("-4", R.drawable.home_ico_dance, Util.getString(R.string.dance),3);
        ClassicModel childrenEnglish = new ClassicModel("-5", R.drawable.home_ico_englishsongs, Util.getString(R.string.english_music),4);
        ClassicModel childrenDub = new ClassicModel("-6", R.drawable.home_ico_voice, Util.getString(R.string.dub),5);

        ClassicModel childrenSingle = new ClassicModel("-7", R.drawable.home_ico_readaloud, Util.getString(R.string.song),6);
        ClassicModel childrenTalent = new ClassicModel("-8", R.drawable.home_ico_performance, Util.getString(R.string.performance),7);


        // The sort keys 0 to 7 follow this insertion order, so sorting in inflatGridView leaves
        // the built-in order unchanged.
        classicModels.add(childrenSong);
        classicModels.add(childrenSEmjo);
        classicModels.add(childrenStory);
        classicModels.add(childrenDance);
        classicModels.add(childrenEnglish);
        classicModels.add(childrenDub);
        classicModels.add(childrenSingle);
        classicModels.add(childrenTalent);


        localModel = new ClassicInfoModel();
        // The built-in model is given version -1.
        localModel.version = -1;
        localModel.list = classicModels;
    }

    /**
     * Returns one inflated page per group of eight categories, or null when the model is null or
     * has no entries. The caller's list is sorted in place, so the model keeps the new order
     * afterwards.
     */
    public List<View> inflatGridView(Context context, ClassicInfoModel classicInfoModel) {
        List<ClassicModel> classicModels = null;
        if (classicInfoModel != null) {
            classicModels = classicInfoModel.list;
        }
        if (classicModels == null || classicModels.isEmpty()) {
            return null;
        }
        // Sorts ascending by sort. Collections.sort is stable, so entries with equal keys keep
        // their incoming order.
        Collections.sort(classicModels, new Comparator<ClassicModel>() {
            @Override
            public int compare(ClassicModel lhs, ClassicModel rhs) {
                return lhs.sort < rhs.sort ? -1 : (lhs.sort == rhs.sort ? 0 : 1);
            }
        });
        List<View> views = new ArrayList<>();
        // Ceiling division by eight. For 13 entries, 13 % 8 is 5, which is not 0, so 13 / 8 + 1
        // gives 2 pages; for 16 entries it gives exactly 2.
        int size = classicModels.size() % 8 == 0 ? classicModels.size() / 8 : classicModels.size() / 8 + 1;
        for (int i = 0; i < size; i++) {
            LinearLayout classicView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lay_classic_gridview, null);
            GridView gv_classic = (GridView) classicView.findViewById(R.id.gv_classic);
            initGridView(gv_classic, classicModels, i);
            views.add(classicView);
        }
        return views;
    }

    private void initGridView(GridView gridview, List<ClassicModel> classicModels, int i) {
        // Takes the window [i*8, min((i+1)*8, size)). For 13 entries, page 1 gets subList(8, 13),
        // the last five. The sublist is a view backed by the sorted list.
        List<ClassicModel> easylearnList = classicModels.subList(i * 8, (i + 1) * 8 > classicModels.size() ? classicModels.size() : (i + 1) * 8);
        HomeClassicGridAdapter adapter = new HomeClassicGridAdapter();
        adapter.setList(easylearnList);
        gridview.setAdapter(adapter);
    }


    GetClassicInfoTask getClassicInfoTask;

    public void loadClassicFromNet(final Context context) {


        // The task and its listener are created only on the first call, so the context of that
        // call is kept; later calls ignore their context argument and restart the same task.
        if (getClassicInfoTask == null) {
            getClassicInfoTask = new GetClassicInfoTask(context, new GetClassicInfoTask.GetClassicInfoRequest(), new OnTaskCompleteListener<ClassicInfoModel>() {
                @Override
                public void onTaskComplete(ClassicInfoModel classicInfoModel) {
                    // Only a non-empty list counts as loaded. A null model or a null or empty list
                    // falls back to local data, so onClassisLoaded always receives entries.
                    if (classicInfoModel != null && classicInfoModel.list != null && !classicInfoModel.list.isEmpty()) {
                        onClassisLoaded(classicInfoModel);
                    } else {
                        loadLocalClassicData();
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(ClassicInfoModel classicInfoModel) {

                }

                @Override
                public void onTaskFailed(String ex, int resultCode) {
                    // Failure and cancel take the same fallback as an empty result, so the
                    // subclass gets a callback on every outcome except load-more.
                    loadLocalClassicData();
                }

                @Override
                public void onTaskCancel() {
                    loadLocalClassicData();
                }
            });
        }

        getClassicInfoTask.start();
    }


    public void loadLocalClassicData() {
        ClassicInfoModel classicInfoModel = null;
        // dbModel takes priority when it has entries; otherwise the built-in list is used.
        if (dbModel != null && dbModel.list != null && !dbModel.list.isEmpty()) {
            classicInfoModel = dbModel;
        } else {
            // The built-in list is created once and kept in localModel for later fallbacks.
            if (localModel == null) {
                initDefaultClassic();
            }
            classicInfoModel = localModel;
        }
        onClassisLoaded(classicInfoModel);
    }

}
