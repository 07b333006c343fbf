package api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit service of the log server: a feedback message with the phone's and app's details,
 * alone or with the zipped log files. The server's reply text contains "Success" when stored.
 */
public interface LogService {

    @FormUrlEncoded
    @POST("log/upload")
    Call<ResponseBody> postLog(@Field("platform") String platform, @Field("os") String os,
                               @Field("model") String model, @Field("app") String appName,
                               @Field("version") String version, @Field("uuid") String deviceId,
                               @Field("message") String message);

    @Multipart
    @POST("log/upload")
    Call<ResponseBody> postLogWithFile(@Query("platform") String platform, @Query("os") String os,
                                       @Query("model") String model, @Query("app") String appName,
                                       @Query("version") String version, @Query("uuid") String deviceId,
                                       @Query("message") String message, @Part MultipartBody.Part file);
}
