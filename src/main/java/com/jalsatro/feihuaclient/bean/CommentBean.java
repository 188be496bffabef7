package com.jalsatro.feihuaclient.bean;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * Description:评论实体类
 */

public class CommentBean extends BaseModel {
}
