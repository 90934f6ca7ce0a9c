/*
 * Pairs a totalCount with a list of PersonDynamicModel entries; nothing here ties the count to the
 * list size.
 */
package com.calsavex.children.model.my;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;

import java.util.ArrayList;

public class CompletedCwModel extends BaseModel {
    public int totalCount;
    public ArrayList<PersonDynamicModel> list;
}
