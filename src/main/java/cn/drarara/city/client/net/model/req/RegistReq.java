/*
 * Empty subclass of BaseReq that adds no fields or behavior.
 */
package cn.drarara.city.client.net.model.req;

import cn.drarara.city.client.net.model.BaseReq;

public class RegistReq extends BaseReq {
}
