package com.jalsatro.feihuaclient.event;

import com.jalsatro.feihuaclient.base.BaseModel;

/**
 * 退出登录事件（token 失效被迫下线时发出）
 */
public class LogoutEvent extends BaseModel {
}
