/*
 * Lets the user pick a province and then a city on two linked wheels, and returns the choice to
 * the caller. onCreate requests province data from CityManager. Its callback fills the first wheel
 * and preselects the entry that matches the "provice" extra. Each change on the province wheel
 * refills the city wheel from that province's city list and preselects a match to the "city"
 * extra. Submit puts "result" (province and city joined by a space) and "cityCode" into the result
 * intent; cancel, or a touch outside the action area, closes without setting a result.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.view.wheelview.ArrayWheelAdapter;
import com.calsavex.children.view.wheelview.OnWheelChangedListener;
import com.calsavex.children.view.wheelview.WheelView;
import com.calsavex.funmily.manager.CityManager;
import com.calsavex.funmily.model.CityModel;
import com.calsavex.funmily.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

public class CityChoiceDialogActivity extends ChildrenBaseActivity implements View.OnClickListener,
        OnWheelChangedListener, CityManager.OnGetProvincesListener {
    /**
     * 省
     */
    private WheelView country;
    /**
     * 市
     */
    private WheelView city;

    /**
     * Launch intent, kept so the preselection extras can still be read after the asynchronous
     * province load finishes.
     */
    private Intent intent;
    private String[] provices;
    /**
     * Names shown on the city wheel; their positions line up one-to-one with list_citys, which
     * setData relies on to read the matching code.
     */
    private String[] citys;

    private ArrayList<CityModel> list_citys;

    private List<ProvinceModel> list_province;

    private TextView txt_cancel;

    private TextView txt_submit;

    private RelativeLayout rl_action;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_layout);
        // init must run before initListener, because initListener attaches listeners to the views
        // that init looks up.
        init();
        initListener();

        //加载数据
        CityManager.getProvinces(this, this);
    }

    private void init(){
        intent = getIntent();

        country = (WheelView) findViewById(R.id.country);
        city = (WheelView) findViewById(R.id.city);
        rl_action = (RelativeLayout) findViewById(R.id.rl_action);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_submit = (TextView) findViewById(R.id.txt_submit);

    }

    private void initListener(){

        country.addChangingListener(this);
        txt_cancel.setOnClickListener(this);
        txt_submit.setOnClickListener(this);

        // Consumes every touch on the action area so it never falls through to onTouchEvent, which
        // would close the dialog.
        rl_action.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initData(ArrayList<String> temp){

        provices = temp.toArray(new String[0]);

        ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(this,provices);
        wheelAdapter.setTextSize(18);

        country.setViewAdapter(wheelAdapter);

        // A missing or unmatched "provice" extra gives -1, so the wheel falls back to the first
        // province.
        int index = getCurrentIndex(temp,intent.getStringExtra("provice"));
        if(index!=-1){
            country.setCurrentItem(index);
        }else{
            country.setCurrentItem(0);
        }
    }

    //index用来存放省级，或者市级的当前选项
    public int getCurrentIndex(ArrayList<String> list,String item){

        // Matches by substring in either direction and returns the first hit; e.g. item "Beijing
        // City" against ["Hebei", "Beijing"] fails on "Hebei", then finds "Beijing" contained and
        // returns 1. A null item or an empty list returns -1.
        if(list!=null&&list.size()>0&&item!=null){
            for(int i=0;i<list.size();i++){
                if(item.contains(list.get(i))||list.get(i).contains(item)){
                    return i;
                }
            }
        }
        return -1;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only reached for touches that no child view consumed, i.e. outside the action area; it
        // closes without setting a result.
        finish();
        return true;
    }


    private void setData(){
        // Before provinces have loaded no result is set, so the caller gets the default cancelled
        // result.
        if(provices!=null&&provices.length>0){
            Intent intent = new Intent();
            try{
                // Both wheels' current positions index the arrays built for their adapters; if a
                // lookup throws, the result is still returned with whatever extras were added
                // before it.
                intent.putExtra("result", provices[country.getCurrentItem()]+" "+citys[city.getCurrentItem()]);
                intent.putExtra("cityCode",list_citys.get(city.getCurrentItem()).code);
            }catch (Exception e){

            }

            setResult(RESULT_OK, intent);
        }
    }

    private void updateCities(WheelView city,int index){

        if(list_province!=null){
            // index is the province wheel's new position; that province's cities become list_citys
            // so setData can read the selected city's code.
            list_citys = list_province.get(index).citys;

            ArrayList<String> temp = new ArrayList<String>();

            for(int i=0;i<list_citys.size();i++){
                temp.add(list_citys.get(i).name);
            }

            citys = temp.toArray(new String[0]);

            ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(this,citys);
            wheelAdapter.setTextSize(18);

            city.setViewAdapter(wheelAdapter);

            // index is reused for the city position; no matching "city" extra selects the first
            // city.
            index = getCurrentIndex(temp,intent.getStringExtra("city"));
            if(index!=-1){
                city.setCurrentItem(index);
            }else{
                city.setCurrentItem(0);
            }
        }


    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The city wheel is filled only from here, whenever the province wheel reports a new
        // position.
        updateCities(city,newValue);
    }

    @Override
    public void onClick(View v) {
        if(v==txt_cancel){
            finish();
        }else if(v==txt_submit){
            setData();
            finish();
        }
    }

    @Override
    public void onGetProvinces(List<ProvinceModel> provinces) {
        // Ignores the callback once the activity is closing or when no list arrives.
        if (isFinishing() || provinces == null) {
            return;
        }

        list_province = provinces;

        final ArrayList<String> temp = new ArrayList<String>();

        for(int i=0;i<list_province.size();i++){
            temp.add(list_province.get(i).name);
        }
        // The names are collected here, but the wheel adapter is set on the UI thread, as Android
        // views require.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData(temp);
            }
        });


    }

    @Override
    public void onGetProvincesFailed(String err, int code) {

    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing animation on every exit path, because cancel, submit and outside
        // touches all go through finish.
        overridePendingTransition(R.anim.activity_show,R.anim.activity_hide);
    }
}
