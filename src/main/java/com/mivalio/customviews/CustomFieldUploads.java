package com.mivalio.customviews;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Item;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.ApiInterface;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 * What the image and document fields share: the value is the list of uploaded files' URLs, each
 * shown by name with a remove action, under a "tap to choose" line that starts the pick.
 */
abstract class CustomFieldUploads {
    final Activity activity;
    final CustomFieldListener listener;
    private final boolean isImage;
    private final ArrayList<String> urls = new ArrayList<>();
    Item item;
    private LinearLayout files;
    private TextView tvChoose;

    CustomFieldUploads(Activity activity, CustomFieldListener listener, boolean isImage) {
        this.activity = activity;
        this.listener = listener;
        this.isImage = isImage;
    }

    public View render(Item item) {
        this.item = item;
        item.setView(this);
        if (item.getData() instanceof List) {
            for (Object url : (List<?>) item.getData()) urls.add(String.valueOf(url));
        }
        LinearLayout control = new LinearLayout(activity);
        control.setOrientation(LinearLayout.VERTICAL);
        files = new LinearLayout(activity);
        files.setOrientation(LinearLayout.VERTICAL);
        tvChoose = new TextView(activity);
        tvChoose.setText(isImage ? R.string.tap_to_choose_image : R.string.tap_to_choose_document);
        tvChoose.setOnClickListener(v -> {
            listener.setCustomFieldPosition(item);
            pick();
        });
        control.addView(files);
        control.addView(tvChoose);
        showFiles();
        return CustomFieldRows.row(activity, item, control);
    }

    abstract void pick();

    /**
     * Removes the file at the position from the value.
     */
    public void deleteImage(int position) {
        urls.remove(position);
        item.setData(new ArrayList<>(urls));
        showFiles();
    }

    void onRemoveTapped(int position) {
        deleteImage(position);
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(tvChoose, error, scrollView);
    }

    /**
     * Uploads the file (upload_reference_images or upload_docs) and adds the URL it got.
     */
    void upload(String fileName, RequestBody file) {
        HashMap<String, RequestBody> parts = new HashMap<>();
        parts.put("file\"; filename=\"" + fileName, file);
        ApiInterface api = RestClient.getApiInterface(activity);
        (isImage ? api.getImageUrl(parts) : api.getDocumentUrl(parts)).enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            public void success(BaseModel model) {
                urls.add(String.valueOf(model.getData()));
                item.setData(new ArrayList<>(urls));
                tvChoose.setError(null);
                showFiles();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void showFiles() {
        files.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            final int position = i;
            TextView file = new TextView(activity);
            file.setText(Uri.parse(urls.get(i)).getLastPathSegment());
            TextView remove = new TextView(activity);
            remove.setText(R.string.remove);
            remove.setOnClickListener(v -> {
                listener.setCustomFieldPosition(item);
                onRemoveTapped(position);
            });
            LinearLayout row = new LinearLayout(activity);
            row.addView(file, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(remove);
            files.addView(row);
        }
    }
}
