package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;

import java.util.ArrayList;

/**
 * 首页动态
 */
public class HomepageDynamicModel extends BaseModel {

    public int status;

    public ArrayList<PersonDynamicModel> list;
}
