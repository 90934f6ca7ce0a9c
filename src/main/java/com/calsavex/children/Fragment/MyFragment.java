package com.calsavex.children.Fragment;

/**
 * 主页"我的"标签页：即TeacherMyFragment（个人信息、消息、设置、我的课件、点播、我的作品、分享应用）
 */
public class MyFragment extends TeacherMyFragment {
}
