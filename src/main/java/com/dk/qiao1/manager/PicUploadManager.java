/*
 * Picks an image from the album with a square crop, and uploads an image as PNG bytes through the
 * Qiniu upload library. SelectPicture checks storage permission and either asks for it or goes on
 * to openAlbum, which hands picking and cropping to UTakePhoto and reports to the caller's
 * ITakePhotoResult. UploadPicture decodes a bitmap from a uri, fetches an upload token through
 * HttpRestClient, then puts the bytes under a key built from a prefix, the stored user id and the
 * time, and reports a URL or a failure through OnPicUploadListener. One lazily created
 * UploadManager on the singleton serves every upload.
 */
package com.dk.qiao1.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.api.ApiGet7nyUpToken;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sl.utakephoto.crop.CropOptions;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class PicUploadManager {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile PicUploadManager instance;
    /**
     * Prepended to the storage key on a successful upload to form the URL handed to the listener.
     * The file host is the system property habit.files.url; its default is the given address.
     */
    private static String urlPrefix = System.getProperty("habit.files.url", "http://files.example/");
    /**
     * Created on the first successful token response and reused for later uploads; only the token
     * callback reads or sets it.
     */
    private UploadManager uploadManager;

    private PicUploadManager() {
    }

    /**
     * Checks instance once without the lock and again inside the class lock, so two threads racing
     * on the first call still share one object.
     */
    public static PicUploadManager getInstance() {
        if (instance == null) {
            synchronized (PicUploadManager.class) {
                if (instance == null) {
                    instance = new PicUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE decides the branch, but both storage permissions are requested
     * together. When it is not granted, nothing opens; the answer comes to the activity's
     * permission callback under REQUEST_PERMISSION, and the caller must call again after the
     * grant. context must be an Activity, since both paths cast it.
     */
    public void SelectPicture(Context context, ITakePhotoResult iTakePhotoResult, int type) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        } else {
            openAlbum(context, iTakePhotoResult, type);
        }
    }

    /**
     * type 0 asks for a 1:1 crop scaled to 500 x 500 pixels; any other type keeps the 1:1 crop but
     * sets no output size. The cropped result goes to iTakePhotoResult, not back to the caller.
     */
    public void openAlbum(Context context, ITakePhotoResult iTakePhotoResult, int type) {
        if (type == 0) {
            CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(500).setOutputY(500).setWithOwnCrop(false).create();
            UTakePhoto.with((Activity) context)
                    .openAlbum()
                    .setCrop(cropOptions)
                    .build(iTakePhotoResult);
        } else {
            CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
            UTakePhoto.with((Activity) context)
                    .openAlbum()
                    .setCrop(cropOptions)
                    .build(iTakePhotoResult);
        }
    }

    /**
     * Request code sent with the permission request in SelectPicture, for matching in the
     * activity's permission result.
     */
    public static int REQUEST_PERMISSION = 420;
    public static int REQUEST_ALBUM = 421;
    public static int REQUEST_CROP = 422;

    /**
     * Decodes the whole image at uri, encodes it as PNG and uploads it once a token arrives. The
     * return value is always an empty string, and the outcome reaches the caller only through the
     * listener, on a later callback, or at once when the image cannot be read.
     */
    public String UploadPicture(Context context, Uri uri, String prefix, OnPicUploadListener listener) {
        // 根据Uri类型分别解析图片路径
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                getImagePath(context, contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { // 如果是普通的content类型
            getImagePath(context, uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {// 如果是file类型的Uri，直接获取图片路径即可
            uri.getPath();
        }
        LogHelper.i(getClass(), "uploadPicture uri " + uri);
        // The bitmap is read from the original uri, not from the paths resolved above. It is null
        // when the descriptor cannot be opened, and the upload fails then.
        Bitmap bitmap = getBitmapFromUri(context, uri);
        if (bitmap == null) {
            listener.uploadFail();
            return "";
        }
        // The PNG bytes are built before the token request, and the callbacks below keep them
        // until the upload finishes.
        final byte[] bytes = bitmap2Bytes(bitmap);

        // A failed token request reports uploadFail; the upload itself starts only from Success.
        HttpRestClient.api(new ApiGet7nyUpToken(), new OnApiListener() {
            @Override
            public void Failed(String api, String err) {
                listener.uploadFail();
            }

            @Override
            public void Success(String api, Object response) {
                // Any other api name in Success ends the flow with no listener call at all.
                if (api.equals("habit/get7nyUpToken")) {
                    String token = (String) response;
                    if (token == null) {
                        ToastHelper.show(context, "Get7nyUpToken null token");
                    }
                    if (uploadManager == null) {
                        uploadManager = new UploadManager();
                    }
                    int userId = HabitSharedPre.instance().getInt("userId");

                    // Prefix, user id and whole seconds joined by underscores: prefix head, user
                    // 12 and a clock of 1234567 ms give head_12_1234. Two uploads with the same
                    // prefix and user within one second get the same key.
                    String key = prefix + "_" + userId + "_" + new Date().getTime() / 1000;

                    // The last argument passes no UploadOptions.
                    uploadManager.put(bytes, key, token
                            , new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    // The key here is the one the completion hands back, shadowing
                                    // the outer key; on success the listener gets urlPrefix
                                    // followed by it, such as urlPrefix plus head_12_1234.
                                    if (info.isOK()) {
                                        listener.uploadComplete(urlPrefix + key);
                                        Log.i("qiniu", "Upload Success");
                                    } else {
                                        listener.uploadFail();
                                        Log.i("qiniu", "Upload Fail");
                                    }
                                    Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                }
                            }
                            , null);
                }
            }
        });
        return "";
    }

    /**
     * Returns the DATA column of the first matching row, or null when the resolver gives no cursor
     * or the cursor has no rows; the cursor is closed either way.
     */
    private String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private void displayImage(ImageView mImageView, String imagePath) {
        if (imagePath != null && mImageView != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * bitmap转为byte数组
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100; the byte count follows the
        // pixel content and size.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Opens the uri read-only through the content resolver and decodes it at full size with no
     * sampling. An IOException, a missing file among them, is printed and gives null;
     * BitmapFactory also returns null when the data cannot be decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Halves both sides together until neither exceeds 500, then scales with filtering; integer
     * division keeps the ratio only roughly. A 1200 x 800 image goes to 600 x 400, then 300 x 200;
     * an image already within 500 x 500 keeps its size.
     */
    public static Bitmap compressScaleBitmap(Bitmap orBitmap) {
        int picwidth = orBitmap.getWidth();
        int picheight = orBitmap.getHeight();

        LogHelper.i(PicUploadManager.class, "compressScaleBitmap start wid = " + picwidth + "  hei = " + picheight);
        while (picwidth > 500 || picheight > 500) {
            picwidth /= 2;
            picheight /= 2;
        }
        LogHelper.i(PicUploadManager.class, "compressScaleBitmap end wid = " + picwidth + "  hei = " + picheight);

        return Bitmap.createScaledBitmap(orBitmap, picwidth, picheight, true);
    }

    /**
     * uploadComplete gets urlPrefix joined with the storage key; uploadFail stands for an
     * unreadable image, a failed token request or an upload whose response is not OK.
     */
    public interface OnPicUploadListener {
        void uploadComplete(String url);

        void uploadFail();
    }
}
