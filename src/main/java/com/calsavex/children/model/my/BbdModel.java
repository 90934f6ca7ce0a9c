/*
 * Plain data holder with public fields for a target, the sending and receiving players, a
 * commodity with its count and price, a creation time, and display details of the sender and a
 * courseware.
 */
package com.calsavex.children.model.my;

import com.calsavex.children.abs.BaseModel;

/**
 * 奖励模型
 */
public class BbdModel extends BaseModel{

    public String target_id;
    public String target_type;
    public String to_player_id;
    public String from_player_id;
    public String commodity_num;
    public String commodity_id;
    public String commodity_price;
    public long created_date;
    public String fromPlayerHeadImgPath;
    public String fromPlayerNickName;
    public int fromPlayerRole;
    public String frontCover;
    public String coursewareName;
}
