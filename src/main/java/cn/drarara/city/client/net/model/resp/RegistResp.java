/*
 * Empty subclass of BaseResp that adds no fields or behavior.
 */
package cn.drarara.city.client.net.model.resp;

import cn.drarara.city.client.net.model.BaseResp;

public class RegistResp extends BaseResp {
}
