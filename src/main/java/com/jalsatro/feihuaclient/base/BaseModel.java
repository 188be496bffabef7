package com.jalsatro.feihuaclient.base;

/**
 * Description:用于所有bean的基类
 */

public class BaseModel {
}
