package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image custom field: a tap picks an image from the gallery (result REQUEST_GALLERY_IMAGE, routed
 * back through the task view); the image is copied, compressed to a JPEG in the cache and its
 * path becomes the value. Uploading it comes later.
 */
public class CustomFieldImageView {
    /**
     * Request code of the gallery pick.
     */
    public static final int REQUEST_GALLERY_IMAGE = 550;

    final ImageUtils imageUtils;
    private final Activity activity;
    private final CustomFieldListener listener;
    private Item item;
    private TextView tvValue;

    public CustomFieldImageView(Activity activity, CustomFieldListener listener) {
        this.activity = activity;
        this.listener = listener;
        imageUtils = new ImageUtils(activity);
    }

    public View render(Item item) {
        this.item = item;
        item.setView(this);
        tvValue = new TextView(activity);
        showValue();
        tvValue.setOnClickListener(v -> pickImage());
        return CustomFieldRows.row(activity, item, tvValue);
    }

    private void pickImage() {
        listener.setCustomFieldPosition(item);
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                REQUEST_GALLERY_IMAGE);
    }

    /**
     * Compresses the last copied image to a JPEG at quality 70.
     */
    public void compressAndSaveImageBitmap() {
        Bitmap bitmap = imageUtils.copiedFile == null ? null : BitmapFactory.decodeFile(imageUtils.copiedFile.getPath());
        if (bitmap == null) {
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_image));
            return;
        }
        File target = new File(activity.getCacheDir(), "custom_field_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            item.setData(target.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_image));
        }
        showValue();
    }

    /**
     * The gallery pick needs no permission, so this view asks for none and has nothing to do here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The field holds one image, so any position clears it.
     */
    public void deleteImage(int position) {
        item.setData("");
        showValue();
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(tvValue, error, scrollView);
    }

    private void showValue() {
        String path = CustomFieldRows.value(item);
        tvValue.setText(path.isEmpty() ? activity.getString(R.string.tap_to_choose_image) : new File(path).getName());
    }

    /**
     * Copies picked content into the cache, where it can be read as a file.
     */
    static class ImageUtils {
        private final Context context;
        private File copiedFile;

        ImageUtils(Context context) {
            this.context = context;
        }

        File copyFileFromUri(Uri uri) throws IOException {
            File target = new File(context.getCacheDir(), "picked_image");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            copiedFile = target;
            return target;
        }
    }
}
