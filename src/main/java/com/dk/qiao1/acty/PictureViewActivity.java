/*
 * Shows a head picture from the url passed in the intent and, when the intent's type is 1, lets
 * the user pick and upload a new one. A picture chosen through PicUploadManager is uploaded, and
 * the returned url is sent to the server through HttpRestClient with this activity as listener.
 * The Success and Failed callbacks then end the flow: Success makes the stored url the current
 * one, and Failed restores the earlier url both in HabitSharedPre and on screen. The imageUrl
 * field is the state shared across these steps and holds the head to fall back on.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiUpdateHead;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.manager.PicUploadManager;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class PictureViewActivity extends Activity implements OnApiListener {


    ImageView imageView;
    AVLoadingIndicatorView loadingView;
    ImageView loadingBack;

    /**
     * Starts as the intent's "url" extra and changes only in Success, so Failed can roll back to
     * the last head that was accepted.
     */
    String imageUrl;

    /**
     * Read from the "type" extra with a default of 0; only the value 1 shows the update_head
     * button and gives it a listener.
     */
    int type;

    /**
     * Receives the result of picking a picture. Only takeSuccess starts an upload and shows the
     * loading overlay; takeFailure just prints the stack trace and takeCancel does nothing, so the
     * screen stays as it was.
     */
    private ITakePhotoResult iTakePhotoResult = new ITakePhotoResult() {
        @Override
        public void takeSuccess(List<Uri> uriList) {
            LogHelper.i(PictureViewActivity.this.getClass(), "takeSuccess uriList " + uriList.toString());
            loadingView.show();
            loadingBack.setVisibility(View.VISIBLE);

            ToastHelper.show(PictureViewActivity.this, "上传图片中，请稍等");
            // Only the first picked uri is uploaded, under the "head" tag passed to the manager.
            PicUploadManager.getInstance().UploadPicture(PictureViewActivity.this, uriList.get(0), "head", new PicUploadManager.OnPicUploadListener() {
                @Override
                public void uploadComplete(String url) {
                    // The new head url is saved locally and shown before the server confirms it;
                    // a later Failed puts back imageUrl, the head the server still has.
                    HabitSharedPre.instance().setString("head", url);
                    Picasso.get().load(url).error(R.mipmap.icon_head).into(imageView);

                    // Success or Failed for this call hides the loading overlay shown in
                    // takeSuccess; a failed upload hides it in uploadFail.
                    HttpRestClient.api(new ApiUpdateHead(url), PictureViewActivity.this);
                }

                @Override
                public void uploadFail() {
                    ToastHelper.show(PictureViewActivity.this, "修改失败");
                    loadingView.hide();
                    loadingBack.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void takeFailure(TakeException exception) {
            exception.printStackTrace();
        }

        @Override
        public void takeCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_picture_view);
        Util.setStatusBarColor(this, R.color.black);

        imageView = findViewById(R.id.head);

        loadingView = findViewById(R.id.loading);
        loadingBack = findViewById(R.id.loading_back);

        // The indicator starts hidden and is shown, together with loadingBack, only once a picture
        // has been picked.
        loadingView.hide();


        imageUrl = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (type == 1) {
            findViewById(R.id.update_head).setVisibility(View.VISIBLE);
            findViewById(R.id.update_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicUploadManager.getInstance().SelectPicture(PictureViewActivity.this, iTakePhotoResult, 0);
                }
            });
        }


        // Without an image to show, go straight to picking a new head picture
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(imageView);
        } else {
            // When type is not 1, the button has no listener set here, so this call does nothing
            // and the screen stays empty.
            findViewById(R.id.update_head).callOnClick();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission request made for picking finishes, a grant of the first permission
        // opens the album directly with the same callback, so the flow goes on as if the user had
        // picked again.
        if (requestCode == PicUploadManager.REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PicUploadManager.getInstance().openAlbum(this, iTakePhotoResult, 0);
            } else {
                ToastHelper.show(this, "需要授予权限，才能选择图片");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void Success(String api, Object data) {
        // Only the head-update call is handled; results for any other api name are ignored.
        if (api.equals("habit/updateUserHead")) {
            TCAgent.onEvent(this, "PictureView_大图查看  修改头像");

            ToastHelper.show(this, "修改头像成功");
            Application.tempNeedRefreshUserHead = true;
            // Reads back the url that uploadComplete stored, making it the new fallback for any
            // later Failed.
            imageUrl = HabitSharedPre.instance().getString("head");

            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void Failed(String api, String msg) {
        if (api.equals("habit/updateUserHead")) {
            ToastHelper.show(this, "修改失败");
            HabitSharedPre.instance().setString("head", imageUrl);
            // An empty url is turned into null, because Picasso rejects an empty path string but
            // accepts null.
            Picasso.get().load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).error(R.mipmap.icon_head).into(imageView);

            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }
}
