package com.jalsatro.feihuaclient.model;

import java.io.Serializable;

/**
 * 首页部分请求实体类
 */
public class HomeIndexInfo implements Serializable {
}
