package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.customviews.CustomFieldImageView;
import com.mivalio.customviews.CustomFieldTableView;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.listener.JobItemListener;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.structure.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Home: the task form. It renders one task view per task the first form setting's workflow has
 * (pickup and delivery for workflow 0, an appointment for 1 and 2, a pickup otherwise) and hands
 * picker results to the task view that opened the picker.
 */
public class CheckOutActivity extends BaseActivity implements JobItemListener {

    /**
     * Set by a task view whose custom fields need the distance tracked.
     */
    public boolean distanceEnabled;

    private final ArrayList<JobDetails> pickupArrayList = new ArrayList<>();
    private final ArrayList<JobDetails> deliveryArrayList = new ArrayList<>();
    private final Map<View, TaskCustomView> taskViews = new LinkedHashMap<>();
    private final Map<View, JobDetails> tasks = new LinkedHashMap<>();
    private TaskCustomView currentTask;
    private NestedScrollView nsvTasks;
    private LinearLayout llTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        mActivity = this;
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.title_check_out);
        findViewById(R.id.ibBack).setOnClickListener(v -> onBackPressed());
        nsvTasks = findViewById(R.id.nsvTasks);
        llTasks = findViewById(R.id.llTasks);

        // The template's products and account come in the extras, or were kept in Dependencies.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        UserData userData = (UserData) extras.getSerializable(UserData.class.getName());
        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products =
                extras.getParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
        Datum account = extras.getParcelable(Datum.class.getName());
        if (products == null) products = Dependencies.getProductList();
        if (account == null) account = Dependencies.getAccountName();

        // layout types: 1, 2 appointment; 3 pickup; 4 delivery
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
        if (workFlow == 0) {
            addTask(userData, products, account, 3);
            addTask(userData, products, account, 4);
        } else if (workFlow == 1 || workFlow == 2) {
            addTask(userData, products, account, workFlow);
        } else {
            addTask(userData, products, account, 3);
        }
    }

    /**
     * The task joins its list after rendering, because the capacity rule in render counts the
     * other deliveries only. Only a delivery may be removed: the form always keeps its first task.
     * Each task picks on its own copies of the products, so a pick never shows on another task or
     * in the kept template list.
     */
    private void addTask(UserData userData, ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products,
                         Datum account, int layoutType) {
        JobDetails jobDetails = new JobDetails();
        jobDetails.setLayoutType(layoutType);
        jobDetails.setHideRemove(layoutType != 4);
        TaskCustomView taskCustomView = new TaskCustomView(this, userData, products == null ? null
                : products.stream().map(com.mivalio.models.VendorTemplate.ProductName.Datum::new).collect(Collectors.toCollection(ArrayList::new)), account, new ArrayList<>());
        View view = taskCustomView.render(jobDetails, nsvTasks, true);
        (layoutType == 4 ? deliveryArrayList : pickupArrayList).add(jobDetails);
        taskViews.put(view, taskCustomView);
        tasks.put(view, jobDetails);
        llTasks.addView(view);
    }

    public ArrayList<JobDetails> getPickupArrayList() {
        return pickupArrayList;
    }

    public ArrayList<JobDetails> getDeliveryArrayList() {
        return deliveryArrayList;
    }

    /**
     * The latest pickup time in ms; 0 without pickups.
     */
    public long getMaxPickupTime() {
        long max = 0;
        for (JobDetails pickup : pickupArrayList) {
            max = Math.max(max, pickup.getPickupTime());
        }
        return max;
    }

    /**
     * The custom fields of the app config's delivery-type template, parsed anew on each call, so
     * every task gets items of its own; null when the config has none.
     */
    public List<Item> getDeliveryTypeTemplateItems() {
        UserOptions template = AppConfig.getDeliveryTypeTemplates(this);
        return template == null ? null : template.getItems();
    }

    @Override
    public void onTaskRemoved(View taskView, boolean isPickup) {
        llTasks.removeView(taskView);
        if (taskViews.remove(taskView) == currentTask) currentTask = null;
        (isPickup ? pickupArrayList : deliveryArrayList).remove(tasks.remove(taskView));
    }

    @Override
    public void setTaskItemPosition(View taskView, boolean isPickup) {
        currentTask = taskViews.get(taskView);
    }

    @Override
    public void closeOtherItems(View taskView, boolean isPickup) {
        for (Map.Entry<View, TaskCustomView> entry : taskViews.entrySet()) {
            if (entry.getKey() != taskView) entry.getValue().closeTaskDetails();
        }
    }

    /**
     * Each result goes to the task view recorded by setTaskItemPosition before its picker opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || currentTask == null) return;
        if (requestCode == CustomFieldImageView.REQUEST_CAMERA_IMAGE) {
            currentTask.onCameraImagePicked();
            return;
        }
        switch (requestCode) {
            case 459:
                ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products =
                        data.getParcelableArrayListExtra(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
                currentTask.setProductList(products);
                // Names are joined with ", ": A, B, C gives "A, B, C".
                currentTask.setEtProductName(products.stream().map(com.mivalio.models.VendorTemplate.ProductName.Datum::getProductName).collect(Collectors.joining(", ")));
                break;
            case 513:
                LatLng latLng = data.getParcelableExtra("selected_latlng");
                currentTask.setTaskAddress(data.getStringExtra("selected_address"), latLng.latitude, latLng.longitude);
                break;
            case CustomFieldTableView.REQUEST_TABLE:
                currentTask.updateTableFields((Item) data.getSerializableExtra(Item.class.getName()));
                break;
            case CustomFieldImageView.REQUEST_GALLERY_IMAGE:
                currentTask.onGalleryImagePicked(data.getData());
                break;
            case CustomFieldDocumentView.REQUEST_DOCUMENT:
                currentTask.onDocumentPicked(data.getData().toString());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentTask != null) currentTask.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
