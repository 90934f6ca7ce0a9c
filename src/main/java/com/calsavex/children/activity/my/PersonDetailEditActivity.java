/*
 * Shows the signed-in user's head image, nickname, gender, birthday and signature, and lets each
 * row be edited. Tapping a row opens an editor activity for a result, or a context menu for
 * gender. Each returned value goes to the server through startModifyPlayerProperty, which reuses
 * one ModifyPlayerPropertyRequest. When the task completes, onTaskComplete reads that request's
 * key, copies the value into the cached user and the matching row, and saves the user to the local
 * database. A completed edit sets isModify, and onBackPressed passes it to the caller as a
 * RESULT_OK result.
 */
package com.calsavex.children.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.CityChoiceDialogActivity;
import com.calsavex.children.activity.DateChoiceDialogActivity;
import com.calsavex.children.activity.ImageBrowserActivity;
import com.calsavex.children.activity.InputTextActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.children.task.ModifyPlayerPropertyTask;
import com.calsavex.children.task.ModifyPlayerPropertyTask.ModifyPlayerPropertyRequest;
import com.calsavex.children.task.ModifyPlayerPropertyTask.SendKeyType;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives completion of the property-change tasks it starts; the failure, cancel and load-more
 * callbacks are empty, so a failed edit changes neither the screen nor the cached user.
 */
public class PersonDetailEditActivity extends ChildrenBaseActivity implements
        OnTaskCompleteListener<Boolean> {

    private RoundImageView ivHeadPath;
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvDistrict;
    private TextView tvremark;

    private RelativeLayout layout_nickname, layout_sex, layout_birthday,
            rl_my_headpath, layout_remark,
            layout_class_name, layout_school, layout_department,
            layout_class_no, layout_role;

    /**
     * Built on the first edit and reused after that, so onTaskComplete always reads the key and
     * value of the latest call, not necessarily the task that finished.
     */
    private ModifyPlayerPropertyRequest request;
    private int mYear = -1;
    /**
     * mMonth is zero-based like Calendar.MONTH, so it is shifted by one whenever it is shown or
     * sent to the date picker.
     */
    private int mMonth = -1;
    private int mDay = -1;
    /**
     * Birthday in epoch milliseconds, taken from the cached user; 0 means none is set.
     */
    private long datatimes = 0;
    private String city;
    private String cityCode;
    private String headurl;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell the
     * editors' results apart.
     */
    private static final int REQUEST_DATE = 200;
    private static final int REQUEST_CITY = 100;
    private static final int REQUEST_NICK_NAME = 300;
    private static final int REQUEST_BRIEF = 400;
    private static final int REQUEST_CHONG = 500;
    private static final int REQUEST_HEAD = 600;

    /**
     * Set once an edit has been applied; onBackPressed turns it into the result extra.
     */
    private boolean isModify;
    /**
     * Seeded from the cached user just before the city picker opens, so it starts at the stored
     * province and city.
     */
    private String mProvice;
    private String mCity;
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_children_info_layout);
        // Without a cached user there is nothing to show or edit, so the activity closes at once
        // and skips the init steps.
        userInfo = Constants.getUser();

        if (userInfo == null) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        // initView must run first, because the listener and data steps use the views it looks up.
        initView();
        initListener();
        initData();
    }

    /**
     *
     * 初始化视图
     */
    private void initView() {
        setTitle(Util.getString(R.string.user_info));

        ivHeadPath = (RoundImageView) findViewById(R.id.imgHead);

        rl_my_headpath = (RelativeLayout) findViewById(R.id.rl_my_headpath);

        layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
        // Every row layout reuses the child ids txt_item_name and txt_content, so lookups are
        // scoped to the row to get that row's label and value.
        TextView txt_item_name = (TextView) layout_nickname
                .findViewById(R.id.txt_item_name);
        txt_item_name.setText(Util.getString(R.string.nick));
        tvNickName = (TextView) layout_nickname.findViewById(R.id.txt_content);

        layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
        txt_item_name = (TextView) layout_sex.findViewById(R.id.txt_item_name);
        txt_item_name.setText(Util.getString(R.string.sex));
        tvSex = (TextView) layout_sex.findViewById(R.id.txt_content);


        layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        txt_item_name = (TextView) layout_birthday
                .findViewById(R.id.txt_item_name);
        txt_item_name.setText(Util.getString(R.string.birthday));

        tvBirthday = (TextView) layout_birthday.findViewById(R.id.txt_content);

        layout_remark = (RelativeLayout) findViewById(R.id.layout_remark);
        txt_item_name = (TextView) layout_remark
                .findViewById(R.id.txt_item_name);
        txt_item_name.setText(Util.getString(R.string.signature_2));

        tvremark = (TextView) layout_remark.findViewById(R.id.txt_content);

    }

    /**
     *
     * 初始化事件
     */
    private void initListener() {
        // Each row sends its clicks to onClick, which switches on the row's view id.
        layout_nickname.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        layout_birthday.setOnClickListener(this);
        layout_remark.setOnClickListener(this);
        rl_my_headpath.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tvNickName.setText(userInfo.peNickName);
        tvSex.setText(userInfo.getPeGenderStr());
        setHeadImage();
        // A zero birthday means none is stored.
        if (userInfo.peBornDate != 0) {
            datatimes = Constants.getUser().peBornDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(datatimes);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            updateDisplay();
        } else {
            // With no birthday the label stays blank, but the picker still gets a start date:
            // today's month and day, twenty years back.
            tvBirthday.setText("");
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR) - 20;
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        city = Constants.getUser().city;
        userInfo.peRemark = StringUtil.ConvertNull(userInfo.peRemark);
        tvremark.setText(userInfo.peRemark);
        // The signature's alignment depends on its line count, which is only known after layout,
        // so it is settled in a pre-draw pass.
        setTextGravity(tvremark);
    }

    /**
     * set headImage
     */
    private void setHeadImage() {
        String peHeadImgPath = Constants.getUser().peHeadImgPath;
        if (peHeadImgPath != null && peHeadImgPath.length() > 0) {
            // Loads the little-size URL for the stored path, with the default head drawable while
            // loading; an empty or null path leaves the image as laid out.
            String bigMediaUrl = FileUtils.getLittleMediaUrl(peHeadImgPath);
            AsyncImageManager.downloadAsync(ivHeadPath, bigMediaUrl,
                    R.drawable.yidiangequ_head);
        }
    }

    /**
     * 根据行数设置对齐方式：多行居左，单行居右
     *
     * @param tv
     */
    public void setTextGravity(final TextView tv) {
        // getLineCount is only reliable once the text has been laid out, so the check waits for
        // the next pre-draw callback.
        tv.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the alignment is set once, not on every
                        // frame.
                        tv.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (tv.getLineCount() > 1) {
                            tv.setGravity(Gravity.LEFT);
                        } else {
                            tv.setGravity(Gravity.RIGHT);
                        }
                        // Returning false skips this frame's draw, so the view is drawn again with
                        // the new gravity.
                        return false;
                    }
                });
    }

    /**
     * updateDisplay
     */
    private void updateDisplay() {
        // Builds yyyy-MM-dd, padding month and day to two digits; for example mMonth 2 and mDay 5
        // give "03" and "05".
        tvBirthday.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-")
                .append((mDay < 10) ? ("0" + mDay) : mDay));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_nickname:
                // Single-line nickname editor, at most 20 characters, prefilled with the current
                // nickname; its result returns under REQUEST_NICK_NAME.
                intent = new Intent(this, InputTextActivity.class);
                intent.putExtra("title", Util.getString(R.string.edit_nick));
                intent.putExtra("minLines", 1);
                intent.putExtra("inputType", InputTextActivity.InputType.EEMOJ);
                intent.putExtra("errorMsg", Util.getString(R.string.please_input_cornet_nick));
                intent.putExtra("maxLength", 20);
                intent.putExtra("text", tvNickName.getText().toString());
                intent.putExtra("desc", Util.getString(R.string.input_desc));
                startActivityForResult(intent, REQUEST_NICK_NAME);
                break;
            case R.id.layout_sex:
                // The gender menu's items are added in onCreateMenuDialog and the choice is
                // handled in onMemuDialogItemSelected.
                showMenuDialog(v);
                break;
            case R.id.layout_birthday:
                intent = new Intent(this, DateChoiceDialogActivity.class);
                intent.putExtra("year", mYear);
                // The picker gets the month one-based, from the zero-based mMonth.
                intent.putExtra("month", (mMonth + 1));
                intent.putExtra("day", mDay);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -99);
                startActivityForResult(intent, REQUEST_DATE);
                break;
            case R.id.layout_district:
                // The stored city and province prefill the picker and are only added as extras
                // when not empty.
                if (!TextUtils.isEmpty(Constants.getUser().city)) {
                    mCity = Constants.getUser().city;
                }
                if (!TextUtils.isEmpty(Constants.getUser().province)) {
                    mProvice = Constants.getUser().province;
                }
                intent = new Intent(this, CityChoiceDialogActivity.class);
                if (!TextUtils.isEmpty(mProvice)) {
                    intent.putExtra("provice", mProvice);
                }
                if (!TextUtils.isEmpty(mCity)) {
                    intent.putExtra("city", mCity);
                }
                startActivityForResult(intent, REQUEST_CITY);
                break;
            case R.id.layout_remark:
                // Signature editor: five visible lines, at most 25 characters, prefilled with the
                // current text.
                intent = new Intent(this, InputTextActivity.class);
                intent.putExtra("title", Util.getString(R.string.edit_signature));
                intent.putExtra("minLines", 5);
                intent.putExtra("maxLength", 25);
                intent.putExtra("text", tvremark.getText().toString());
                startActivityForResult(intent, REQUEST_BRIEF);
                break;

            case R.id.rl_my_headpath:
                intent = new Intent(this, ImageBrowserActivity.class);
                intent.putExtra("intent_extra_is_children", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                String big = "";

                // The browser gets the full-size head URL, or the default head drawable's resource
                // id when that URL is empty.
                if (!TextUtils.isEmpty(FileUtils.getMediaUrl(userInfo.peHeadImgPath))) {
                    big = FileUtils.getMediaUrl(userInfo.peHeadImgPath);
                    intent.putExtra("image_big", big);
                } else {
                    intent.putExtra("image_big", R.drawable.yidiangequ_head);
                }
                startActivityForResult(intent, REQUEST_HEAD);
                break;
        }
    }

    @Override
    public void onCreateMenuDialog(ContextMenuDialog dialog, View v) {
        if (v.getId() == R.id.layout_sex) {
            // Group 1, item 0 is boy and item 1 is girl; onMemuDialogItemSelected maps these ids
            // to server values.
            dialog.add(1, 0, Util.getString(R.string.boy));
            dialog.add(1, 1, Util.getString(R.string.girl));
        }
    }

    @Override
    public void onMemuDialogItemSelected(View v, CharSequence title,
                                         int groupId, int itemId, final int location) {
        // Item 0 sends gender "1", item 1 sends "2"; onTaskComplete parses the same string back
        // into peGender.
        if (groupId == 1) {
            switch (itemId) {
                case 0:
                    startModifyPlayerProperty(SendKeyType.GENDER, 1 + "");
                    break;
                case 1:
                    startModifyPlayerProperty(SendKeyType.GENDER, 2 + "");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The first call builds the request with the user's uid; later calls only swap key and value.
     * This activity receives the task's callbacks.
     */
    private void startModifyPlayerProperty(SendKeyType keyType, String sendValue) {
        if (request == null) {
            request = new ModifyPlayerPropertyRequest(keyType, sendValue,
                    Constants.getUser().uid);
        } else {
            request.setKey(keyType, sendValue);
        }
        new ModifyPlayerPropertyTask(this, request, this).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results are ignored, so nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CITY) {
                if (data != null && data.getExtras() != null) {
                    city = data.getExtras().getString("result");
                    cityCode = data.getExtras().getString("cityCode");
                    // Sends the city code, not the name, and only when the chosen name is not
                    // blank.
                    if (!city.trim().isEmpty()) {
                        startModifyPlayerProperty(SendKeyType.CITY, cityCode);
                    }
                }
            } else if (requestCode == REQUEST_DATE) {
                if (data != null && data.getExtras() != null) {
                    String string = data.getExtras().getString("result");
                    // The picker's text may contain "null" when no full date was chosen, so such a
                    // result is dropped.
                    if (string != null && !string.contains("null")) {
                        // The result is year-month-day; the month is stored back zero-based, so
                        // "-03-" gives mMonth 2.
                        String[] datees = string.split("-");
                        mYear = Integer.valueOf(datees[0]);
                        mMonth = Integer.valueOf(datees[1]) - 1;
                        mDay = Integer.valueOf(datees[2]);
                        // The date is parsed to midnight in the device's default time zone, and
                        // those epoch milliseconds are the birthday value sent.
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        Date date;
                        try {
                            date = formatter.parse(string);
                            startModifyPlayerProperty(SendKeyType.BIRTHDAY, ""
                                    + date.getTime());
                        } catch (ParseException e) {
                            // If parsing fails, only the trace is printed and no request is sent.
                            e.printStackTrace();
                        }

                    }
                }
            } else if (requestCode == REQUEST_NICK_NAME) {
                // The editor's isChange flag defaults to true when absent; false means the text is
                // unchanged, so nothing is sent.
                if (!data.getBooleanExtra("isChange", true)) {
                    return;
                }
                String string = data.getStringExtra("text");
                // An empty nickname is refused with a toast instead of being sent.
                if (!string.isEmpty()) {
                    startModifyPlayerProperty(SendKeyType.NICK_NAME, string);
                } else {
                    ToastUtil.showOkToast(Util.getString(R.string.not_empty_nick));
                }
            } else if (requestCode == REQUEST_BRIEF) {
                if (!data.getBooleanExtra("isChange", true)) {
                    return;
                }
                String string = data.getStringExtra("text");
                // The signature is sent even when empty, which clears it on the server.
                startModifyPlayerProperty(SendKeyType.SIGN, string);
            } else if (requestCode == REQUEST_HEAD) {
                // A new head image is applied locally at once: no server task runs here, the URL
                // goes into the user and the database directly.
                isModify = true;
                String userUrl = data.getStringExtra("url");
                userInfo.peHeadImgPath = userUrl;
                AsyncImageManager.downloadAsync(ivHeadPath, userUrl,
                        R.drawable.yidiangequ_head);
                UserDbHelper.saveUser(userInfo);
                ToastUtil.showOkToast(Util.getString(R.string.change_success));
            }

        }

    }

    @Override
    public void onTaskComplete(Boolean result) {
        // request is null when no edit has been sent yet, so there is nothing to apply.
        if (request != null) {
            isModify = true;
            User user = Constants.getUser();
            // Compares the request's stored key with each SendKeyType value to find which field
            // the finished task changed.
            if (request.key == SendKeyType.NICK_NAME.getValue()) {
                user.peNickName = request.value;
                tvNickName.setText(request.value);
                ToastUtil.showOkToast(Util.getString(R.string.save_success));
            } else if (request.key == SendKeyType.GENDER.getValue()) {
                user.peGender = Integer.valueOf(request.value);
                tvSex.setText(user.getPeGenderStr());
                ToastUtil.showOkToast(Util.getString(R.string.edit_success));
            } else if (request.key == SendKeyType.BIRTHDAY.getValue()) {
                // The birthday string is epoch milliseconds; the date fields are recomputed from
                // it so the next picker opens at the saved date.
                user.peBornDate = Long.valueOf(request.value);
                datatimes = Long.parseLong(request.value);
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(datatimes);
                mYear = instance.get(Calendar.YEAR);
                mMonth = instance.get(Calendar.MONTH);
                mDay = instance.get(Calendar.DAY_OF_MONTH);
                updateDisplay();
                ToastUtil.showOkToast(Util.getString(R.string.edit_success));
            } else if (request.key == SendKeyType.SIGN.getValue()) {
                user.peRemark = request.value;
                tvremark.setText(request.value);
                // Same rule as setTextGravity: several lines align left, one line aligns right.
                if (tvremark.getLineCount() > 1) {
                    tvremark.setGravity(Gravity.LEFT);
                } else {
                    tvremark.setGravity(Gravity.RIGHT);
                }
                ToastUtil.showOkToast(Util.getString(R.string.save_success));
            }
            // The updated user is saved to the local database whichever field changed.
            UserDbHelper.saveUser(user);
        }
    }

    @Override
    public void onTaskLoadMoreComplete(Boolean result) {

    }

    @Override
    public void onTaskFailed(String message, int msgCode) {

    }

    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onBackPressed() {
        // A result is only set when something changed; otherwise the caller gets the default
        // result.
        if (isModify) {
            Intent intent = new Intent();
            intent.putExtra("result", isModify);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void finish() {

        super.finish();
    }
}
