/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, so each method describes one
 * request and Retrofit builds the implementation at runtime. Parameter-style calls go out as
 * form-encoded POST fields, image and file uploads as multipart POST parts, and the code check as
 * a GET whose values are placed into URL path segments. Every method returns an Observable of the
 * raw ResponseBody, so nothing is parsed here and each caller decodes the body itself. The string
 * constants serve both as placeholders inside LOGIN_URL and as the @Path keys of verCheck, which
 * keeps the two in step.
 */
package com.solnero.imagetowrod.net;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Relative paths such as "api/uploadtxt" resolve against the base URL of whichever Retrofit
 * instance creates this interface, and a request is sent only when the returned Observable is
 * subscribed, not when the method is called.
 */
public interface NetService {

    String PATH_PARAM_DEVICE_ID = "device_id";

    String MOBILENUMBER = "mobileNumber";

    String OPENID = "openid";

    String PRODUCT_ID = "product_id";

    String VER_CODE = "img_code";

    String LOGIN_URL = "ver2/bindMobile/{" + MOBILENUMBER + "}/{" + OPENID + "}/{" + PATH_PARAM_DEVICE_ID
                       + "}/{" + PRODUCT_ID + "}/{" + VER_CODE + "}";

    /*****************图片转Word接口***********************/
    @FormUrlEncoded
    @POST("api/v3/OcrPartPar")
    Observable<ResponseBody> commitParams(
            @Field("account") String account,
            @Field("datasign") String datasign,
            @Field("filecount") String filecount,
            @Field("filename") String filename,
            @Field("filesrotate") String filesrotate,
            @Field("isshare") String isshare,
            @Field("limitsize") String limitsize,
            @Field("machineid") String machineid,
            @Field("outputfileextension") String outputfileextension,
            @Field("point") String point,
            @Field("softname") String softname,
            @Field("softversion") String softversion,
            @Field("tasktype") String tasktype,
            @Field("timestamp") String timestamp,
            @Field("usertoken") @NonNull String usertoken,
            @Field("ifcut") String ifcut);

    /**
     * 批量上传文本图片
     */
    @Multipart
    @POST("api/uploadbdocr")
    Observable<ResponseBody> uploadImage(
            @Part("taskkey") RequestBody taskkey,
            @Part("tasktype") RequestBody tasktype,
            @Part("outputext") RequestBody outputext,
            @Part("account") RequestBody account,
            @Part("loginkey") RequestBody loginkey,
            @Part("fileindex") RequestBody fileindex,
            @Part("filecount") RequestBody filecount,
            @Part("filename") RequestBody filename,
            @Part("filerotate") RequestBody filerotate,
            @Part("uploadtime") RequestBody uploadtime,
            @Part("softname") RequestBody softname,
            @Part("softversion") RequestBody softversion,
            @Part("language") RequestBody language,
            @Part MultipartBody.Part file);

    /**
     * 验证码校验
     */
    @GET(LOGIN_URL)
    Observable<ResponseBody> verCheck(
            @Path(MOBILENUMBER) String mobileNumber,
            @Path(OPENID) String openid,
            @Path(PATH_PARAM_DEVICE_ID) String device_id,
            @Path(PRODUCT_ID) String product_id,
            @Path(VER_CODE) String img_code
    );

    /**
     * 批量上传文本
     */
    @FormUrlEncoded
    @POST("api/uploadtxt")
    Observable<ResponseBody> uploadText(
            @Field("filecount") String filecount,
            @Field("fileindex") String fileindex,
            @Field("filepwd") String filepwd,
            @Field("filesequence") String filesequence,
            @Field("iconsize") String iconsize,
            @Field("isshare") String isshare,
            @Field("languagefrom") String languagefrom,
            @Field("languageto") String languageto,
            @Field("limitsize") String limitsize,
            @Field("limituse") String limituse,
            @Field("loginkey") String loginkey,
            @Field("machineid") String machineid,
            @Field("outputfileextension") String outputfileextension,
            @Field("pagerange") String pagerange,
            @Field("pdfname") String pdfname,
            @Field("phonenumber") String phonenumber,
            @Field("picturequality") String picturequality,
            @Field("picturerotate") String picturerotate,
            @Field("picturetoonepdf") String picturetoonepdf,
            @Field("queuekey") String queuekey,
            @Field("tasktype") String tasktype,
            @Field("token") String token,
            @Field("txtcontent") String txtcontent,
            @Field("uploadtime") String uploadtime);

    /**
     * 根据tasktag和需要返回结果的类型下载结果
     */
    @FormUrlEncoded
    @POST("api/getfileurl")
    Observable<ResponseBody> downloadResult(
            @Field("tasktag") String tasktag,
            @Field("downtype") String downtype,
            @Field("phonenumber") String phonenumber,
            @Field("loginkey") String loginkey,
            @Field("language") String language
    );


    /*****************图片转Word接口***********************/

    /*****************图片翻译接口*************************/
    /**
     * 翻译口令
     */
    @FormUrlEncoded
    @POST("api/producetoken")
    Observable<ResponseBody> textTransLate(
            @Field("machineid") String machineid);

    /**
     * 查询任务进度
     */
    @FormUrlEncoded
    @POST("api/Progress")
    Observable<ResponseBody> checkImageProgress(
            @Field("tasktag") String tasktag,
            @Field("phonenumber") String phonenumber,
            @Field("loginkey") String loginkey,
            @Field("limituse") String limituse
    );

    /**
     * 上传头像
     */
    @Multipart
    @POST("markdown_site_example/App/upload.php")
    Observable<ResponseBody> uploadAvatar(
            @Part MultipartBody.Part file);


}
