/*
 * Named category with an icon, parsed from JSON. toString returns the name, so the object shows as
 * its name wherever its string form is used.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

public class Category2Model extends BaseModel {

    public String name;

    public String icon;

    /**
     * When built from JSON this returns "" rather than null if the "name" key is missing.
     */
    @Override
    public String toString() {
        return name;
    }

    public Category2Model(JSONObject json){
        super(json);
        this.name = json.optString("name");
        this.icon = json.optString("icon");
    }
}
