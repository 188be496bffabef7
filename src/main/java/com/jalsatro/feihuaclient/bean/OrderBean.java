package com.jalsatro.feihuaclient.bean;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * Description:订单实体类
 */

public class OrderBean extends BaseModel {
}
