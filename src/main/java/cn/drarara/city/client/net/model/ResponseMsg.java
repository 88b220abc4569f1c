package cn.drarara.city.client.net.model;

import cn.drarara.city.client.entity.BaseObject;

/**
 * 服务器返回: code 判定成功, retcode/retmsg 为业务码和提示, data 为数据
 */
public class ResponseMsg extends BaseObject {

    private String code;
    private String retcode;
    private String retmsg;
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
