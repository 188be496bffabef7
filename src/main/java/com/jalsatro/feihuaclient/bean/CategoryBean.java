package com.jalsatro.feihuaclient.bean;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * Description:类目实体类
 */

public class CategoryBean extends BaseModel{
}
