/*
 * Offers static helpers that turn the app's parameter beans or plain strings into calls on one
 * shared NetService and start them at once. Each helper reads the values, passes them by position
 * to the matching NetService method and hands the resulting Observable to setSubscribe.
 * setSubscribe runs the request off the main thread and delivers the raw ResponseBody to the
 * caller's Observer on the Android main thread. The caller's Observer does all parsing and error
 * handling; nothing is retried or cached here.
 */
package com.solnero.imagetowrod.net;

import com.solnero.imagetowrod.bean.ImageDoListenerBean;
import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadImageParams;
import com.solnero.imagetowrod.bean.UploadTextParamsBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetWorks extends RetrofitUtils {

    /**
     * Created once, when the class is first used, from the Retrofit instance returned by the
     * inherited getRetrofit, so every helper shares its base URL and client settings.
     */
    protected static final NetService service = getRetrofit().create(NetService.class);

    /**
     * All sixteen arguments are Strings passed by position, so the getter order must follow
     * commitParams exactly; a swapped pair still compiles and only shows up as wrong form fields.
     * getIfuct supplies the ifcut field.
     */
    public static void uploadImageParamsPost(ImageParams imageParams, Observer<ResponseBody> observer) {
        setSubscribe(
                service.commitParams(
                        imageParams.getAccount(),
                        imageParams.getDatasign(),
                        imageParams.getFilecount(),
                        imageParams.getFilename(),
                        imageParams.getFilesrotate(),
                        imageParams.getIsshare(),
                        imageParams.getLimitsize(),
                        imageParams.getMachineid(),
                        imageParams.getOutputfileextension(),
                        imageParams.getPoint(),
                        imageParams.getSoftname(),
                        imageParams.getSoftversion(),
                        imageParams.getTasktype(),
                        imageParams.getTimestamp(),
                        imageParams.getUsertoken(),
                        imageParams.getIfuct()),
                observer);
    }

    /**
     * Issues a single progress query per call, so repeated checks need repeated calls.
     */
    public static void imageProgressPost(ImageDoListenerBean bean, Observer<ResponseBody> observer) {
        setSubscribe(
                service.checkImageProgress(
                        bean.getTasktag(),
                        bean.getPhonenumber(),
                        bean.getLoginkey(),
                        bean.getLimituse()
                ), observer);
    }

    public static void downloadResultPost(String tasktag,
                                          String downtype,
                                          String phonenumber,
                                          String loginkey,
                                          String language,
                                          Observer<ResponseBody> observer) {

        setSubscribe(
                service.downloadResult(
                        tasktag,
                        downtype,
                        phonenumber,
                        loginkey,
                        language
                ), observer);

    }


    /**
     * The five values become URL path segments in the order set by LOGIN_URL, with ver_code
     * landing in the img_code segment; Retrofit rejects null path values, so none may be null.
     */
    public static void checkVerificationCode(String number,
                                             String openid,
                                             String device_id,
                                             String product_id,
                                             String ver_code,
                                             Observer<ResponseBody> observer) {

        setSubscribe(
                service.verCheck(
                        number,
                        openid,
                        device_id,
                        product_id,
                        ver_code),
                observer);
    }

    public static void textTranslatePost(String machineId,Observer<ResponseBody> observer){
        setSubscribe(service.textTransLate(machineId),observer);
    }

    /**
     * Twenty-four String fields go in the same alphabetical order as uploadText's parameters; as
     * with the other helpers, position is the only thing tying a getter to its field.
     */
    public static void uploadTextPost(UploadTextParamsBean bean,Observer<ResponseBody> observer){
        setSubscribe(service.uploadText(
                bean.getFilecount(),
                bean.getFileindex(),
                bean.getFilepwd(),
                bean.getFilesequence(),
                bean.getIconsize(),
                bean.getIsshare(),
                bean.getLanguagefrom(),
                bean.getLanguageto(),
                bean.getLimitsize(),
                bean.getLimituse(),
                bean.getLoginkey(),
                bean.getMachineid(),
                bean.getOutputfileextension(),
                bean.getPagerange(),
                bean.getPdfname(),
                bean.getPhonenumber(),
                bean.getPicturequality(),
                bean.getPicturerotate(),
                bean.getPicturetoonepdf(),
                bean.getQueuekey(),
                bean.getTasktype(),
                bean.getToken(),
                bean.getTxtcontent(),
                bean.getUploadtime()
        ),observer);
    }

    public static void uploadAvatar(UploadImageParams uploadImageParams,Observer<ResponseBody> observer){
        File f = new File(uploadImageParams.getPath());
        //  这个是 okhttp执行网络请求的时候伴随的请求体，类型取决于上传的图片类型
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), f);
        String fullName = f.getName();
        int dotIndex = fullName.indexOf(".");
        // Keeps the text before the first dot: "scan.page.jpg" gives dotIndex 4 and fileName
        // "scan", while a name with no dot gives -1 and is kept whole.
        String fileName = dotIndex >= 0 ? fullName.substring(0, dotIndex) : fullName;
        //  这个便是真正需要提交的part了，其中第一个参数应该和你接口中定义的那个图片参数一致！
        MultipartBody.Part.createFormData(fileName, f.getName(), requestBody);

    }


    /**
     * Two subscribeOn calls are chained, and in RxJava 2 the one nearest the source decides where
     * subscription happens, so the request itself runs on the io scheduler. Likewise the last
     * observeOn decides delivery, so onNext, onError and onComplete all reach the observer on the
     * Android main thread, where it may update views directly.
     */
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }
}
