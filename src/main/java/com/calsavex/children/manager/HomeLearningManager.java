/*
 * Shows learning-type entries as pages of grids inside a PointAutoFlingViewPager. initView must
 * run before any load, because the delayed runnable uses viewPager. loadClassicFromNet fetches the
 * types. On success it appends an extra curriculum entry for users with peRole 1 and sets the page
 * size to 4, otherwise to 3. An empty result, a failure or a cancel goes to loadLocalClassicData
 * instead. Both paths end in onClassisLoaded, which waits 500 ms and then rebuilds the pager from
 * the current learningTypeModels.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.adapter.HomeLearningTypeGridAdapter;
import com.calsavex.children.adapter.HomeLearningTypePagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.LearningTypeModel;
import com.calsavex.children.task.GetLearningTypesTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeLearningManager {
    private Activity activity;
    private View rootView;

    PointAutoFlingViewPager viewPager;
    /**
     * Entries per page and grid columns. The field is static, so every instance shares it, and
     * each network result rewrites it according to the user's role.
     */
    private static int SIZE_PRE_PAGE = 3;
    /**
     * Fallback list for loadLocalClassicData; initDefaultClassic is called whenever it is empty.
     */
    private ArrayList<LearningTypeModel> localLearningTypeModels = new ArrayList<>();
    /**
     * The list the pager is built from. It is replaced by reference, either with the network
     * result or with localLearningTypeModels, not copied.
     */
    private ArrayList<LearningTypeModel> learningTypeModels = new ArrayList<>();


    public HomeLearningManager(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void initView() {
        viewPager = (PointAutoFlingViewPager) rootView.findViewById(R.id.classicPager);
        // The page indicator uses custom selected and unselected drawables, dots 5dp wide and an
        // 8dp bottom margin. The cast assumes the indicator's parent is a FrameLayout.
        viewPager.getPointLay().setCustomPointDrawable(R.drawable.home_yd_selected, R.drawable.home_yd);
        viewPager.getPointLay().setPointWidth(DipUtil.getIntDip(5));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getPointLay().getLayoutParams();
        lp.bottomMargin = DipUtil.getIntDip(8);

        // One-shot listener: on the first layout pass it removes itself and then sets the pager
        // height to 130dp, so later layouts do not reset the height again.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = DipUtil.getIntDip(130);
                viewPager.requestLayout();
            }
        });
    }

    /**
     * Returns ceil(size / SIZE_PRE_PAGE) pages; an empty list gives 0 % n == 0 and so zero pages.
     */
    public List<View> inflatGridView(Context context, ArrayList<LearningTypeModel> classicInfoModel) {
        List<LearningTypeModel> classicModels = classicInfoModel;


        List<View> views = new ArrayList<>();
        // Ceiling division. With a page size of 3 and 7 entries, 7 % 3 is 1, so 7 / 3 + 1 gives 3
        // pages.
        int size = classicModels.size() % SIZE_PRE_PAGE == 0 ? classicModels.size() / SIZE_PRE_PAGE : classicModels.size() / SIZE_PRE_PAGE + 1;
        for (int i = 0; i < size; i++) {
            LinearLayout classicView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lay_leaning_type_gridview, null);
            GridView gv_classic = (GridView) classicView.findViewById(R.id.gv_classic);
            // Setting the columns to the page size lays out each page's entries side by side.
            gv_classic.setNumColumns(SIZE_PRE_PAGE);
            initGridView(gv_classic, classicModels, i);
            views.add(classicView);
        }
        return views;
    }

    private void initGridView(GridView gridview, List<LearningTypeModel> classicModels, int i) {
        // Same windowing as the category grid. For 7 entries and page size 3, page 2 gets
        // subList(6, 7), a single entry.
        List<LearningTypeModel> easylearnList = classicModels.subList(i * SIZE_PRE_PAGE, (i + 1) * SIZE_PRE_PAGE > classicModels.size() ? classicModels.size() : (i + 1) * SIZE_PRE_PAGE);
        HomeLearningTypeGridAdapter adapter = new HomeLearningTypeGridAdapter();
        adapter.setList(easylearnList);
        gridview.setAdapter(adapter);
    }


    GetLearningTypesTask getLearningTypesTask;
    HomeLearningTypePagerAdapter learningTypePagerAdapter;

    public void loadClassicFromNet(final Context context) {
        // The task is built once with the context of the first call; each later call only restarts
        // it.
        if (getLearningTypesTask == null) {
            getLearningTypesTask = new GetLearningTypesTask(context, new BaseRequest(), new OnTaskCompleteListener<ArrayList<LearningTypeModel>>() {
                @Override
                public void onTaskComplete(ArrayList<LearningTypeModel> data) {
                    // The received list is kept directly, so the curriculum entry added below goes
                    // into that same list.
                    learningTypeModels = data;

                    // For a peRole 1 user the extra entry is appended and four entries fit per
                    // page. Because this happens before the emptiness check, an empty server list
                    // for such a user still shows a page holding just the curriculum entry.
                    if (Constants.getUser() != null && Constants.getUser().peRole == 1) {
                        LearningTypeModel learningTypeModel = new LearningTypeModel(LearningTypeModel.TypeCurriculum, Util.getString(R.string.elaborate_courseware_1), R.drawable.home_btn_kechengbiao, 13);
                        learningTypeModels.add(learningTypeModel);
                        SIZE_PRE_PAGE = 4;
                    } else {
                        SIZE_PRE_PAGE = 3;
                    }

                    if (learningTypeModels == null || learningTypeModels.isEmpty()) {
                        loadLocalClassicData();
                    } else {
                        onClassisLoaded();
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<LearningTypeModel> data) {

                }

                @Override
                public void onTaskFailed(String ex, int resultCode) {
                    // Failure and cancel both fall back to the local list.
                    loadLocalClassicData();
                }

                @Override
                public void onTaskCancel() {
                    loadLocalClassicData();
                }
            });
        }

        getLearningTypesTask.needLast = true;
        getLearningTypesTask.start();
    }


    public void loadLocalClassicData() {
        if (localLearningTypeModels.isEmpty()) {
            initDefaultClassic();
        }
        // The pager shares the local list object from here on.
        learningTypeModels = localLearningTypeModels;
        onClassisLoaded();
    }


    private void initDefaultClassic() {
    }


    /**
     * Debounces rebuilds on the main handler: any pending runnable is removed before a new one is
     * posted with a 500 ms delay, so several loads within that window lead to one rebuild from the
     * latest learningTypeModels.
     */
    public void onClassisLoaded() {
        if (!activity.isFinishing()) {
            MainHandlerUtil.removeCallbacks(runnable);
            MainHandlerUtil.postDelayed(runnable, 500);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The activity is checked again because it may have started finishing during the
            // delay.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<View> list_view = inflatGridView(activity, learningTypeModels);
                        // Each rebuild installs a fresh pager adapter before giving it the pages,
                        // so no pages from an earlier load are kept.
                        learningTypePagerAdapter = new HomeLearningTypePagerAdapter();
                        viewPager.setAdapter(learningTypePagerAdapter);
                        learningTypePagerAdapter.setList(list_view);

                    }
                });
            }
        }
    };

}
