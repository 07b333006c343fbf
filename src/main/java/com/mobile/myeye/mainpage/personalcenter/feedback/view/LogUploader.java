/*
 * Zips the app log, then posts a feedback message with device and app details to a log service,
 * attaching the zip when one was produced. The request goes through Retrofit on an OkHttp client
 * that writes each request and response body to the SDK log. Results reach UploadListener on the
 * main looper. Each outcome (a failure while queuing, a network failure or a response) deletes the
 * zip at the same fixed path, so that path must stay identical in all three places.
 */
package com.mobile.myeye.mainpage.personalcenter.feedback.view;

import android.content.Context;
import android.os.Build;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;

import api.LogService;

import app.util.FileUtils2;
import util.StringUtils2;
import app.util.ZipUtils;

import util.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogUploader {
    public interface UploadListener {
        void onUploadResult(boolean success);
    }

    public static boolean uploadLog(final Context context, final String message, final UploadListener listener) {
        String logFileName = MyEyeApplication.logDirPath + File.separator + "log" + ".zip"; // 压缩包
        File zipFile = null;
        try {
            // If zipping throws, zipFile stays null and the upload goes ahead as text only.
            ZipUtils.zipDirectory(MyEyeApplication.logDirPath + File.separator + "logging.log", logFileName);
            if (logFileName != null) {
                zipFile = new File(logFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                try {
                    // Logged lines are URL-decoded for readability; a malformed escape makes
                    // decode throw, and the raw line is logged instead.
                    FunSDK.Log("OKHttp----->" + URLDecoder.decode(message, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    FunSDK.Log("OKHttp----->" + message);
                }
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        //文件打包好的zip文件
        MultipartBody.Part imagePart = null;
        // The zip is attached only if it exists on disk, under the form field upload with the
        // file's own name.
        if (zipFile != null && zipFile.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/x-zip-compressed"), zipFile);//转换后的附件对象
            //第一个参数为请求正文内容类型，第二个为文件
            imagePart = MultipartBody.Part.createFormData("upload", zipFile.getName(), fileBody);
        }
        LogService service = new Retrofit.Builder()
                .baseUrl(System.getProperty("service.base.url", "https://log.example/"))
                .client(okHttpClient)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build()
                .create(LogService.class);
        try {
            String deviceId = FunSDK.GetFunStrAttr(12);
            // A missing zip part selects postLog; otherwise postLogWithFile sends the same fields
            // plus the file.
            Call<ResponseBody> call = imagePart == null
                    ? service.postLog("Android", "Android:" + Build.VERSION.SDK_INT, Build.MODEL,
                    DensityUtil.getAppName(context), DensityUtil.getVersionName(context),
                    deviceId, message)
                    : service.postLogWithFile("Android", "Android:" + Build.VERSION.SDK_INT, Build.MODEL,
                    DensityUtil.getAppName(context), DensityUtil.getVersionName(context),
                    deviceId, message, imagePart);

            call.enqueue(createCallback(listener));
            // true only means the call was queued; the real result reaches the listener later.
            return true;
        } catch (Exception e) {
            // A failure while building or queuing the call reports false to the listener at once,
            // so it is not left waiting.
            FunSDK.Log("LogManager 上报日志Exception=" + e);
            e.printStackTrace();
            FileUtils2.deleteFile(logFileName);
            if (listener != null) {
                listener.onUploadResult(false);
            }
            return false;
        }
    }

    public static Callback<ResponseBody> createCallback(UploadListener listener) {
        return new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                FunSDK.Log("LogManager 上报日志Throwable=" + t);
                // 删除压缩包
                FileUtils2.deleteFile(MyEyeApplication.logDirPath + File.separator + "log" + ".zip");

                if (listener != null) {
                    listener.onUploadResult(false);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 删除压缩包
                FileUtils2.deleteFile(MyEyeApplication.logDirPath + File.separator + "log" + ".zip");

                boolean ret = false;
                if (response != null) {
                    // Retrofit leaves body() null for non-2xx responses, so those take the else
                    // branch and report false.
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            // string() consumes the body; success needs the decoded text to be
                            // non-empty and contain Success, so a body of "Error" yields false.
                            String jsonResult = URLDecoder.decode(responseBody.string(), "UTF-8");
                            ret = !StringUtils2.isEmpty(jsonResult) && jsonResult.contains("Success");
                            if (!ret) {
                                FunSDK.Log("LogManager 上报日志jsonResult=" + jsonResult);
                            }
                        } catch (IOException | IllegalArgumentException e) {
                            // A read error or a malformed escape in the body leaves ret false.
                            FunSDK.Log("LogManager 上报日志io异常=" + e);
                            e.printStackTrace();
                        }
                    } else {
                        FunSDK.Log("LogManager 上报日志responseBody为空");
                    }
                } else {
                    FunSDK.Log("LogManager 上报日志response为空");
                }

                if (listener != null) {
                    // The callback executor posts to the main looper, so the listener can
                    // touch the UI.
                    listener.onUploadResult(ret);
                }
            }
        };
    }

}
