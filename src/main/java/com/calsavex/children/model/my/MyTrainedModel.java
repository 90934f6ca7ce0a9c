package com.calsavex.children.model.my;

import com.calsavex.children.abs.BaseModel;

/**
 * 我的前置实体
 */
public class MyTrainedModel extends BaseModel{

}
