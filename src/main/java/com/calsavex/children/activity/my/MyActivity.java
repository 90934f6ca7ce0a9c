package com.calsavex.children.activity.my;

import com.calsavex.children.abs.ChildrenBaseActivity;

/**
 * 用户个人
 */
public class MyActivity extends ChildrenBaseActivity {

}
