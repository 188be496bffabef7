package com.jalsatro.feihuaclient.bean;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * Description:产品实体类
 */

public class ProductBean extends BaseModel {
}
