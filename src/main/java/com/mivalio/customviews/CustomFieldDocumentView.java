package com.mivalio.customviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.utility.Utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Document custom field: a tap picks a file (result REQUEST_DOCUMENT, routed back through the task
 * view), which is uploaded; its URL joins the value. Removing goes through the task view too.
 */
public class CustomFieldDocumentView extends CustomFieldUploads {
    public static final int REQUEST_DOCUMENT = 551;

    public CustomFieldDocumentView(Activity activity, CustomFieldListener listener, int position) {
        super(activity, listener, false);
    }

    @Override
    void pick() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_DOCUMENT);
    }

    @Override
    void onRemoveTapped(int position) {
        listener.deleteCustomFieldDocument(position);
    }

    /**
     * Uploads the picked document; fileName is its content URI.
     */
    public void uploadCustomFieldImage(String fileName) {
        Uri uri = Uri.parse(fileName);
        String type = activity.getContentResolver().getType(uri);
        try {
            upload(uri.getLastPathSegment(), RequestBody.create(CustomFieldRows.read(activity, uri),
                    MediaType.get(type != null ? type : "application/octet-stream")));
        } catch (IOException e) {
            e.printStackTrace();
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_document));
        }
    }
}
