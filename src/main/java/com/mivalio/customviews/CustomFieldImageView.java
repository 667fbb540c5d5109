package com.mivalio.customviews;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivalio.R;
import com.mivalio.appdata.AppManager;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Image custom field: a tap offers the camera (after the camera permission) or the gallery; the
 * host routes the result back through the task view, the image is compressed to a JPEG and
 * uploaded, and its URL joins the value.
 */
public class CustomFieldImageView extends CustomFieldUploads {
    public static final int REQUEST_GALLERY_IMAGE = 550;
    public static final int REQUEST_CAMERA_IMAGE = 552;
    public static final int REQUEST_CAMERA_PERMISSION = 553;

    final ImageUtils imageUtils;

    public CustomFieldImageView(Activity activity, CustomFieldListener listener) {
        super(activity, listener, true);
        imageUtils = new ImageUtils(activity);
    }

    @Override
    void pick() {
        String[] sources = {activity.getString(R.string.camera), activity.getString(R.string.gallery)};
        new AlertDialog.Builder(activity).setItems(sources, (dialog, which) -> {
            if (which == 0) {
                openCamera();
            } else {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        REQUEST_GALLERY_IMAGE);
            }
        }).show();
    }

    private void openCamera() {
        if (!AppManager.getInstance().askUserToGrantPermission(activity, new String[]{Manifest.permission.CAMERA},
                activity.getString(R.string.camera_permission_needed), REQUEST_CAMERA_PERMISSION)) return;
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageUtils.file);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA_IMAGE);
    }

    /**
     * Compresses the picked or photographed image to a JPEG at quality 70 and uploads it.
     */
    public void compressAndSaveImageBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(imageUtils.file.getPath());
        if (bitmap == null) {
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_image));
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
        upload("image_" + System.currentTimeMillis() + ".jpg", RequestBody.create(jpeg.toByteArray(), MediaType.get("image/jpeg")));
    }

    /**
     * A granted camera permission opens the camera.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera();
    }

    /**
     * The image file in the cache: the camera writes it, a gallery pick is copied into it.
     */
    static class ImageUtils {
        private final Context context;
        final File file;

        ImageUtils(Context context) {
            this.context = context;
            file = new File(context.getCacheDir(), "custom_field_image.jpg");
        }

        void copyFileFromUri(Uri uri) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(CustomFieldRows.read(context, uri));
            }
        }
    }
}
