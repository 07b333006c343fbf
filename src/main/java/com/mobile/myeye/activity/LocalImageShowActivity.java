/*
 * Shows one local image file at full screen width and lets the user copy it into the app's image
 * save folder. initData sets the layout, then initViews binds the views and creates the save
 * folder, then loadImageFromIntent reads the path, derives the save path and hands it to
 * showImage, so that order must hold. The save button in onViewClick depends on the imagePath and
 * savePath fields set during loading. The page closes at once when there is no intent or no file.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.widget.DisplayImageView;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.util.FileUtils2;
import message.MessageDispatcher;
import util.DensityUtil;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * 单张图片显示页面
 */
public class LocalImageShowActivity extends BaseActivity{


    public DisplayImageView imageView;
    public PhotoViewAttacher photoAttacher;
    public ProgressBar loadingBar;
    public RelativeLayout titleLayout;
    public ImageView backBtn;

    public String savePath;
    public String imagePath;
    
    
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.img_back) {
            finish();
        } else if (viewId == R.id.save_btn) {// 保存图片到相册
            // A file already at savePath means the image was saved before, so only a tip is shown
            // and nothing is copied or dispatched.
            if(FileUtils2.fileExists(savePath)){
                Toast.makeText(this, FunSDK.TS("TR_Pic_Has_Been_Saved_Tip"), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The page finishes only when the copy succeeds; on failure it stays open so the user
            // can try again.
            if(FileUtils2.copyFile(imagePath, savePath)){
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                
                // Listeners get TYPE_IMAGE with the new path before the page closes.
                MessageDispatcher.getInstance().dispatch(MessageDispatcher.TYPE_IMAGE, savePath);
                
                finish();
            } else {
                Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
        }
    }

  
   
    public final void loadImageFromIntent(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Callers must put the path under this same key; a missing or nonexistent path closes the
        // page before anything is shown.
        String path = intent.getStringExtra("iamgePath");
        if(FileUtils2.fileExists(path) == false){
            finish();
            return;
        }
        
        // The save button is shown unless the caller passes isShowSave as false.
        boolean isShowSave = intent.getBooleanExtra("isShowSave", true);
        findViewById(R.id.save_btn).setVisibility(isShowSave ? View.VISIBLE : View.GONE);

        this.imagePath = path;
        // The save path keeps the file's relative part and swaps the config root for the image
        // save root, e.g. configPath + "/snap/a.jpg" becomes defaultImgSavePath + "/snap/a.jpg"; a
        // path outside configPath is left unchanged, so savePath equals imagePath and the save
        // button reports it as already saved.
        this.savePath = path.replace(MyEyeApplication.configPath, MyEyeApplication.defaultImgSavePath);
        loadingBar.setVisibility(View.VISIBLE);
        showImage(path);
    }
    
    public final void initViews() {
        imageView = (DisplayImageView) findViewById(R.id.iv_qrcode);
        loadingBar = (ProgressBar) findViewById(R.id.pb_qrcode);
        titleLayout = (RelativeLayout) findViewById(R.id.local_image_title);
        backBtn = (ImageView) findViewById(R.id.img_back);
        findViewById(R.id.img_back).setOnClickListener(this);
         
        // 创建一个文件夹
        File filedir = new File(MyEyeApplication.defaultImgSavePath);
        // The save folder is made up front so that copyFile has somewhere to write.
        if (!filedir.exists()) {
            filedir.mkdirs();
        }

        imageView.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        
        
        // The image view becomes a square as wide as the screen, e.g. 1080 by 1080 pixels on a
        // 1080-wide screen.
        ViewGroup.LayoutParams param = imageView.getLayoutParams();
        int textureSize = DensityUtil.getScreenWidth(this);
        param.width = textureSize;
        param.height = textureSize;
        imageView.setLayoutParams(param);

    }

    /**
     * Returns false for an empty or missing path without touching the views. Otherwise it hides
     * the spinner and shows the image with gestures on. The zoom attacher is created on the first
     * call and reused on later ones.
     */
    public final boolean showImage(String path) {
        if (DensityUtil.isNotEmpty(path)) {
            File downloadImage = new File(path);
            if (downloadImage.exists()) {
                loadingBar.setVisibility(View.GONE);
                imageView.setImagePath(path);
                imageView.setHasGestureOperate(true);
                if (null == photoAttacher) {
                    photoAttacher = new PhotoViewAttacher(imageView.getGeneralImageView());
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_local_image_view);
        initViews();
        loadImageFromIntent();
    }
}
