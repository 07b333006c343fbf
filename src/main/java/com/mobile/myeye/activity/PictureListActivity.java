/*
 * Shows a swipeable gallery of local pictures. The paths and starting index come from the
 * launching intent's "values" bundle. initData builds one ImageView per path and hands the views
 * and the path list to a BannerPagerAdapter. A page listener keeps currentIndex, the "n/total"
 * label and the fisheye button in step with the selected page. onViewClick reads the same
 * currentIndex and localVideoPath fields for the share and fisheye actions. Tapping the root
 * layout or a picture closes the screen, and a missing or empty path list closes it at once.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.ViewPagerFixed;
import com.taba.cctvpro.R;

import app.adapters.BannerPagerAdapter;
import app.base.BaseActivity;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureListActivity extends BaseActivity
{
   public RelativeLayout rootLayout;
   public Button fishButton;
   public ImageView shareImage;
   public TextView currentText;
   public ViewPagerFixed viewPager;
   public PhotoViewAttacher photoViewAttacher;
   public BannerPagerAdapter pagerAdapter;
   /**
    * Bundle taken from the intent extra "values"; initData reads "imgList" and "imgCurrent" from
    * it without a null check, so a missing bundle throws.
    */
   public Bundle values;
   public List<String> imagePaths;
   /**
    * Index of the page on screen: first set from "imgCurrent", then updated by onPageSelected, and
    * used by share to pick the file.
    */
   public int currentIndex;
   /**
    * Path of the current picture when its EXIF header can be read; the fisheye button passes it to
    * LocalVideoActivity, and it keeps its last value when a later page has no EXIF.
    */
   public String localVideoPath;

   @Override
   public int OnFunSDKResult(Message message, MsgContent msgcontent) {
      return 0;
   }

   @Override
   public void onViewClick(int viewId) {
      // A click on the root layout finishes the activity; the other ids are handled in this
      // branch.
      if (viewId != R.id.layoutRoot) {
         if (viewId == R.id.iv_pic_list_share) {
            // Shares the file of the page on screen; a blank path does nothing.
            String path = this.imagePaths.get(this.currentIndex);
            if (!AppUtils.isBlank(path)) {
               Intent intent = new Intent(Intent.ACTION_SEND);
               intent.setType("image/*");
               intent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("app_name"));
               Uri uri;
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  // From Android N on, file URIs can't be handed to other apps. The file is
                  // therefore exposed through a FileProvider whose authority is the package name
                  // plus ".fileprovider", and the receiver gets a temporary read grant.
                  uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".fileprovider", new File(path));
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               } else {
                  // Older platforms accept a plain file URI.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  uri = Uri.fromFile(new File(path));
               }

               intent.putExtra(Intent.EXTRA_STREAM, uri);
               // Wraps the send intent in a chooser titled with this activity's title.
               this.startActivity(Intent.createChooser(intent, this.getTitle()));
            }
         } else if (viewId == R.id.tv_pic_list_fish) {
            // Opens the fisheye viewer for the last picture found to have EXIF data.
            Intent intent = new Intent(this, LocalVideoActivity.class);
            intent.putExtra("localVideoPath", this.localVideoPath);
            this.startActivity(intent);
         }
      } else {
         this.finish();
      }

   }

   @Override
   public void initData(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_picture_list);
      this.rootLayout = (RelativeLayout)this.findViewById(R.id.layoutRoot);
      this.fishButton = (Button)this.findViewById(R.id.tv_pic_list_fish);
      this.shareImage = (ImageView)this.findViewById(R.id.iv_pic_list_share);
      this.currentText = (TextView)this.findViewById(R.id.tv_pic_list_current);
      this.viewPager = (ViewPagerFixed)this.findViewById(R.id.vp_pic_list_list);
      Intent intent = this.getIntent();
      this.values = intent.getBundleExtra("values");
      this.imagePaths = this.values.getStringArrayList("imgList");
      this.currentIndex = this.values.getInt("imgCurrent");
      if (this.imagePaths != null && this.imagePaths.size() > 0) {
         ArrayList imageViews = new ArrayList();
         Iterator<String> pathIterator = this.imagePaths.iterator();

         while(pathIterator.hasNext()) {
            String path = pathIterator.next();
            ImageView imageView = new ImageView(this);
            // Each ImageView gets its own PhotoViewAttacher for zoom and tap handling; the field
            // only keeps the last one created.
            this.photoViewAttacher = new PhotoViewAttacher(imageView);
            this.photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
               @Override
               public void onViewTap(View view, float x, float y) {
                  PictureListActivity.this.finish();
               }
            });
            imageViews.add(imageView);
         }

         // Views and paths are added in the same order, so page i shows imagePaths[i].
         this.pagerAdapter = new BannerPagerAdapter(imageViews);
         this.pagerAdapter.setImagePaths(this.imagePaths);
         this.viewPager.setAdapter(this.pagerAdapter);
         // Jumps to the requested picture: for example, imgCurrent 2 with 5 paths opens the third
         // picture and sets the label to "3/5".
         this.viewPager.setCurrentItem(this.currentIndex);
         this.currentText.setText(this.currentIndex + 1 + "/" + this.imagePaths.size());
         // The fisheye button is shown only for pictures with a readable EXIF header
         if (FunSDK.JPGHead_Read_Exif(this.imagePaths.get(this.currentIndex)) != null) {
            this.fishButton.setVisibility(View.VISIBLE);
            this.localVideoPath = this.imagePaths.get(this.currentIndex);
         }

         this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
               // Updating the shared index makes share and the label follow the swipe.
               PictureListActivity.this.currentIndex = position;
               PictureListActivity.this.currentText.setText(PictureListActivity.this.currentIndex + 1 + "/" + PictureListActivity.this.imagePaths.size());
               if (FunSDK.JPGHead_Read_Exif(PictureListActivity.this.imagePaths.get(PictureListActivity.this.currentIndex)) != null) {
                  // 0 is View.VISIBLE, so the button is shown only when it is not already showing,
                  // and the else branch hides it only when it is showing.
                  if (PictureListActivity.this.fishButton.getVisibility() != 0) {
                     PictureListActivity.this.fishButton.setVisibility(View.VISIBLE);
                  }

                  PictureListActivity.this.localVideoPath = PictureListActivity.this.imagePaths.get(PictureListActivity.this.currentIndex);
               } else if (PictureListActivity.this.fishButton.getVisibility() == 0) {
                  PictureListActivity.this.fishButton.setVisibility(View.GONE);
               }

            }
         });
         // The activity handles these clicks through onViewClick; listeners are attached only when
         // there are pictures.
         this.rootLayout.setOnClickListener(this);
         this.fishButton.setOnClickListener(this);
         this.viewPager.setOnClickListener(this);
         this.shareImage.setOnClickListener(this);
         MyEyeApplication.getInstance().registerActivity(this);
      } else {
         // With no pictures to show, the screen closes before any listener is set.
         this.finish();
      }
   }
}
