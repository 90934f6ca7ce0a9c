package com.calsavex.children.model.dynamic;

import com.calsavex.children.abs.BaseModel;

/**
 * Dynamic base model 前期形式相同，可用于返回值转型判断
 */
@SuppressWarnings("serial")
public class BaseDynamicModel extends BaseModel {
}
