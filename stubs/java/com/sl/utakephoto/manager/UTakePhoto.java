// Stand-in for the uTakePhoto library (not served): picks an image with the system picker, crops it to the CropOptions and hands back the Uri of a JPEG in the cache dir.
package com.sl.utakephoto.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sl.utakephoto.crop.CropOptions;
import com.sl.utakephoto.exception.TakeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UTakePhoto {
    private final Activity activity;
    private CropOptions crop;

    private UTakePhoto(Activity activity) {
        this.activity = activity;
    }

    public static UTakePhoto with(Activity activity) {
        return new UTakePhoto(activity);
    }

    /**
     * This does nothing here, because build always opens the system image picker; in the
     * uTakePhoto library this call chooses the album as the source instead of the camera.
     */
    public UTakePhoto openAlbum() {
        return this;
    }

    public UTakePhoto setCrop(CropOptions crop) {
        this.crop = crop;
        return this;
    }

    /** Adds a headless fragment that starts the picker and gets its result. */
    public void build(ITakePhotoResult result) {
        PickFragment fragment = new PickFragment();
        fragment.crop = crop;
        fragment.result = result;
        activity.getFragmentManager().beginTransaction().add(fragment, "utakephoto").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    public static class PickFragment extends Fragment {
        private static final int REQUEST_PICK = 0x7A;
        CropOptions crop;
        ITakePhotoResult result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (result == null) {
                // recreated by the system without a caller: nothing to report to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) {
                return;
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_CANCELED) {
                result.takeCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                result.takeFailure(new TakeException("no image picked"));
            } else {
                try {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(cropToFile(activity, data.getData()));
                    result.takeSuccess(uris);
                } catch (Exception e) {
                    result.takeFailure(new TakeException("crop failed: " + e));
                }
            }
        }

        private Uri cropToFile(Activity activity, Uri uri) throws Exception {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            Bitmap src;
            try {
                src = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (src == null) {
                throw new Exception("not an image: " + uri);
            }
            // centre crop to the aspect ratio, then scale to the output size when one is set
            int w = src.getWidth(), h = src.getHeight();
            Bitmap out = src;
            if (crop != null && crop.getAspectX() > 0 && crop.getAspectY() > 0) {
                int cw = w, ch = w * crop.getAspectY() / crop.getAspectX();
                if (ch > h) {
                    ch = h;
                    cw = Math.max(1, h * crop.getAspectX() / crop.getAspectY());
                }
                out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            }
            if (crop != null && crop.getOutputX() > 0 && crop.getOutputY() > 0) {
                out = Bitmap.createScaledBitmap(out, crop.getOutputX(), crop.getOutputY(), true);
            }
            File file = new File(activity.getCacheDir(), "utakephoto_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            return Uri.fromFile(file);
        }
    }
}
