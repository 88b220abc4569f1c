/*
 * Retrofit endpoint declarations, each path relative to the client's base URL. The four POST
 * methods send their request object as the body and return an RxJava Observable. The GET method
 * fills {user} from its argument.
 */
package cn.drarara.city.client.net.api;

import cn.drarara.city.client.net.model.req.GetCodeReq;
import cn.drarara.city.client.net.model.req.GetKeyReq;
import cn.drarara.city.client.net.model.req.LoginReq;
import cn.drarara.city.client.net.model.req.RegistReq;
import cn.drarara.city.client.net.model.resp.GetKeyResp;
import cn.drarara.city.client.net.model.resp.LoginResp;
import cn.drarara.city.client.net.model.resp.RegistResp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * API定义基类
 *
 *
 */
public interface IGeneralService {

    //region 示例1
    @POST("security/getkey")
    Observable<GetKeyResp> getKey(@Body GetKeyReq getKey);

    /**
     * Returns a Retrofit Call over the raw ResponseBody, so the caller runs the call and reads the
     * body itself.
     */
    @GET("users/{user}")
    Call<ResponseBody> getUserString(@Path("user") String user);


    @POST("user/getcode")
    Observable<String> getcode(@Body GetCodeReq getCodeReq);

    @POST("user/regist")
    Observable<RegistResp> regist(@Body RegistReq registReq);

    @POST("user/login")
    Observable<LoginResp> login(@Body LoginReq login);


    //endregion
}
