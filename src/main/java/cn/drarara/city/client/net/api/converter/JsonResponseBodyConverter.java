/*
 * Turns a Retrofit response body into T by first reading the common ResponseMsg envelope. A call
 * succeeds only when retcode is "00" and retmsg is "success". The data field is then cast or
 * re-parsed to the target type. An empty body raises LogoutException. A body that cannot be parsed
 * or converted raises BaseException.
 */
package cn.drarara.city.client.net.api.converter;

import cn.drarara.city.client.exception.BaseException;
import cn.drarara.city.client.exception.LogoutException;
import cn.drarara.city.client.net.model.ResponseMsg;
import cn.drarara.city.client.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 返回值转换器 json文件 ，这里两个地方错误 IO 或解析
 */

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type mType;

    public JsonResponseBodyConverter(Type type) {
        this.mType = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        //这里应该加上 IO 异常和数据格式异常 两个错误提示
        String response = responseBody.string();
        // This is null when the data field is null.
        T object = getResponse(response, mType);
        if (object != null) {
            LogUtil.i("response: " + object.toString());
        }
        return object;
    }

    /**
     * Checks the envelope first and converts data only after that. A null data field returns null
     * without error.
     */
    private T getResponse(String response, Type type) {
        T object = null;
        ResponseMsg responseMsg = transResult(response);
        if (responseMsg == null) {
            throw new BaseException("数据格式不正确");
        }
        String retcode = responseMsg.getRetcode();
        String retmsg = responseMsg.getRetmsg();
        // Both values must match. For example, retcode "00" with retmsg "ok" throws
        // BaseException("ok").
        if (!"00".equals(retcode) || !"success".equals(retmsg)) {
            throw new BaseException(retmsg);
        }
        Object o = responseMsg.getData();
        if (o != null) {
            try {
                // Boxed scalars and String are cast directly. Under erasure this cast is unchecked
                // here, so a data value of another class is not caught at this point.
                if (type == String.class || type == Integer.class || type == Boolean.class || type == Double.class || type == Float.class || type == Long.class) {
                    object = (T) o;
                } else {
                    // Other types are turned back into text through toString and parsed by
                    // fastjson. A failure is logged and thrown as a BaseException.
                    object = JSON.parseObject(o.toString(), type);
                }
            } catch (Exception e) {
                LogUtil.e("数据转换异常", e);
                throw new BaseException("数据格式不正确");
            }
        }
        return object;
    }

    /**
     * A parse failure is only logged and returns null, which getResponse then reports as a format
     * error. An empty response string throws LogoutException instead.
     */
    private ResponseMsg transResult(String responseString) {
        ResponseMsg result = null;
        if (!StringUtils.isEmpty(responseString)) {
            try {
                result = ResponseMsg.formJson(responseString, ResponseMsg.class);
            } catch (Exception e) {
                LogUtil.e("响应数据转换异常：" + e.getMessage());
            }
        } else {
            throw new LogoutException();
        }
        return result;
    }

}
