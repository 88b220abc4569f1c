package cn.drarara.city.client.net.model;

import cn.drarara.city.client.entity.BaseObject;

/**
 * @Description:返回的基类
 */
public abstract class BaseResp extends BaseObject {

}
