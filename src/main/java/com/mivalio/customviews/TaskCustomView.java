/*
 * Builds one task entry of the checkout form (an appointment, pickup or delivery) from an inflated
 * layout and binds its inputs to a JobDetails model, so that typing, picking times, choosing a
 * country code or an address writes straight back into that model. The hosting CheckOutActivity
 * acts as the JobItemListener: it supplies the pickup and delivery lists and the latest pickup
 * time, and it is told which task is active before any result-producing activity starts. Custom
 * fields come from a template, from the selected products or from stored options, and each is
 * drawn by a view chosen by its data type. Image, document, barcode and table results are sent
 * back through whichever custom field last reported its position. render must run before the user
 * can touch the view, because every watcher and click handler reads jobDetails, which is first
 * assigned there.
 */
package com.mivalio.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.activity.ProductSearchActivity2;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.listener.JobItemListener;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskCustomView implements View.OnClickListener, CountryPickerListener,
        CustomFieldListener, JobDetails.Listener {
    private final String TAG = TaskCustomView.class.getName();
    private final View view;
    private final Context mContext;
    private final MaterialEditText etProductName;
    private final CheckOutActivity mActivity;
    private final TextView tvTaskDetailsHeader;
    private final MaterialEditText etTaskDetailsAddress;
    private final MaterialEditText etTaskDetailsName;
    private final MaterialEditText etStartTime;
    private final TextView tvTaskDetailsCountryCode;
    private final MaterialEditText etTaskDetailsPhoneNumber;
    private final MaterialEditText etEndDateTime;
    private final MaterialEditText etTaskDetailsEmail;
    private final LinearLayout llTaskCustomFields;
    private final LinearLayout llTaskDetailsChild;
    private final TextView tvTaskDetailsRemove;
    private final MaterialEditText etTaskDetailsCapacity;
    private final RelativeLayout rlPhone;
    private final JobItemListener jobItemListener;
    private final Switch cbOrderNow;
    private final UserData mUserData;
    private final List<Category> seletedServicesArrayList;
    /**
     * True for layout types 1 to 3 and false for 4, as set in render. It is passed to every host
     * callback so the host knows which list this task belongs to, and it picks user options over
     * delivery options in renderCustomFields.
     */
    private boolean isPickup = true;
    private final MaterialEditText etAccountName;
    /**
     * Holds the object from Item.getView() of the custom field that last called
     * setCustomFieldPosition. The typed getters below cast it to route activity results. While it
     * is null, or of another type, the routing methods do nothing.
     */
    private Object customFieldPositionView;
    /**
     * Passed to ProductSearchActivity2 when the product field is tapped. setProductList only
     * updates the selection flags of this same list; it never replaces it.
     */
    private ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList = new ArrayList<>();
    private NestedScrollView scrollView;
    private JobDetails jobDetails;
    private CountryPicker countryPicker;
    private Datum accountSelected = new Datum();

    /**
     * Inflates the layout with no parent, so the caller must add the returned root itself. The
     * text and checked listeners registered here read jobDetails, which stays null until render is
     * called.
     */
    public TaskCustomView(final CheckOutActivity mActivity, UserData mUserData, ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList, Datum accountSelected, List<Category> seletedServicesArrayList) {
        this.mActivity = mActivity;
        jobItemListener = mActivity;
        this.mUserData = mUserData;
        this.accountSelected = accountSelected;
        this.productList = productList;
        this.seletedServicesArrayList = seletedServicesArrayList;
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_task, null);
        mContext = view.getContext();
        etProductName = view.findViewById(R.id.etProductName);
        etAccountName = view.findViewById(R.id.etAccountName);
        tvTaskDetailsHeader = view.findViewById(R.id.tvTaskDetailsHeader);
        etTaskDetailsAddress = view.findViewById(R.id.etTaskDetailsAddress);
        etTaskDetailsName = view.findViewById(R.id.etTaskDetailsName);
        etStartTime = view.findViewById(R.id.etStartDateTime);
        tvTaskDetailsCountryCode = view.findViewById(com.optiserve.customer.R.id.tvCountryCode);
        etTaskDetailsPhoneNumber = view.findViewById(R.id.etTaskDetailsPhone);
        etEndDateTime = view.findViewById(R.id.etEndDataTime);
        etTaskDetailsEmail = view.findViewById(R.id.etTaskDetailsEmail);
        llTaskCustomFields = view.findViewById(R.id.llTaskCustomFields);
        llTaskDetailsChild = view.findViewById(R.id.llTaskDetailsChild);
        tvTaskDetailsRemove = view.findViewById(R.id.tvTaskDetailsRemove);
        etTaskDetailsCapacity = view.findViewById(R.id.etTaskDetailsCapacity);
        View rlTaskDetailsHeader = view.findViewById(R.id.rlTaskDetailsHeader);
        View llCountryCode = view.findViewById(R.id.llCountryCode);
        rlPhone = view.findViewById(R.id.rlPhone);
        cbOrderNow = view.findViewById(R.id.cbOrderNow);
        // Every view listed here shares this onClick, which dispatches on the view id.
        Utils.setOnClickListener(this, tvTaskDetailsRemove, rlTaskDetailsHeader,
                etTaskDetailsAddress, etStartTime, llCountryCode,
                etEndDateTime, etProductName);

        setAllTextChangeListeners();
        setOnCheckedListener();
    }

    /**
     * Resets the fields and sets the labels, header and icon for the layout type, then renders the
     * custom fields and prefills contact data. It then sets the default times, the order-now
     * switch and the capacity field visibility, and returns the inflated root.
     */
    @SuppressLint("SetTextI18n")
    public View render(JobDetails jobDetails, NestedScrollView scrollView, boolean isTemplateRendering) {
        this.jobDetails = jobDetails;
        jobDetails.setListener(this);
        this.scrollView = scrollView;
        etTaskDetailsAddress.setText(Utils.assign(jobDetails.getAddress()));
        // The dial code comes from the SIM country when one can be found and falls back to "+1"
        // otherwise; the same fallback is reused if splitting the stored phone number fails.
        Country country = Country.getCountryFromSIM(mContext);
        tvTaskDetailsCountryCode.setText(country != null ? country.getDialCode() : "+1");
        if (accountSelected != null)
            etAccountName.setText(accountSelected.getAccountName());
        etStartTime.setText("");
        etEndDateTime.setText("");
        llTaskDetailsChild.setVisibility(View.GONE);
        tvTaskDetailsRemove.setVisibility(jobDetails.isHideRemove() ? View.GONE : View.VISIBLE);
        // layout types: 1, 2 appointment; 3 pickup; 4 delivery
        switch (jobDetails.getLayoutType()) {
            case 1:
            case 2:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.start_time));
                etStartTime.setHint(mContext.getString(R.string.enter_start_time));
                isPickup = true;
                etEndDateTime.setVisibility(View.VISIBLE);
                tvTaskDetailsHeader.setText(String.format("%s %s", Utils.getCallTaskAs(mUserData,
                        true, true), mContext.getString(R.string.details)));
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appointment,
                        0, 0, 0);
                break;
            case 3:
                tvTaskDetailsHeader.setText(R.string.pick_up_details);
                etStartTime.setFloatingLabelText(mContext.getString(R.string.pickup_time));
                etStartTime.setHint(mContext.getString(R.string.enter_pickup_time));
                isPickup = true;
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pickup_heading,
                        0, 0, 0);
                break;
            case 4:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.delivery_time));
                etStartTime.setHint(mContext.getString(R.string.enter_delivery_time));
                isPickup = false;
                tvTaskDetailsHeader.setText(R.string.delivery_details);
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delivery_heading,
                        0, 0, 0);
                break;
        }
        // Must run after the switch because renderCustomFields reads isPickup to choose between
        // user options and delivery options.
        renderCustomFields(isTemplateRendering);
        setEndTimeAccessibility();
        // The child section was set to GONE above, so this always expands it and asks the host to
        // collapse the other tasks, leaving the newly rendered task open.
        openTaskDetails();
        // Prefilling is skipped for a delivery task under workflow 0 and whenever the
        // ShowPreFilledData setting is 0. With setting 1, a stored phone number that cannot be
        // split is cleared. With setting 2, the values are filled in but the name, email and phone
        // rows are hidden.
        if (!(mUserData.getData().getFormSettings().get(0).getWorkFlow() == 0 && jobDetails.getLayoutType() == 4)
                && AppConfig.getShowPreFilledData(mContext) != 0) {
            etTaskDetailsName.setText(jobDetails.getUsername());
            etTaskDetailsEmail.setText(jobDetails.getEmail());
            try {
                // Element 0 is treated as the country code and element 1 as the local number. Any
                // exception from the split falls back to the SIM dial code. Setting the number
                // text fires the phone watcher, which writes code plus number back into
                // jobDetails.
                String[] phoneNumberCountryCode = Utils.splitNumberByCode(mContext,
                        jobDetails.getPhoneNumber());
                tvTaskDetailsCountryCode.setText(phoneNumberCountryCode[0]);
                etTaskDetailsPhoneNumber.setText(phoneNumberCountryCode[1]);
            } catch (Exception e) {
                tvTaskDetailsCountryCode.setText(country != null ? country.getDialCode() : "+1");
                if (AppConfig.getShowPreFilledData(mActivity) == 1) {
                    jobDetails.setPhoneNumber("");
                }
            }
            if (AppConfig.getShowPreFilledData(mActivity) == 2)
                Utils.setVisibility(View.GONE, etTaskDetailsName, etTaskDetailsEmail, rlPhone);
        }
        // Workflows 3 and 4 count as 0 only for the order-now decision below; setDateTime reads
        // the raw workflow again.
        int workFlow = mUserData.getData().getFormSettings().get(0).getWorkFlow();
        if (workFlow == 3 || workFlow == 4) workFlow = 0;
        // The 15 minute delay applies here but not when the order-now switch changes.
        setDateTime(true);
        // Checking the switch fires its listener if the state actually changes. That disables the
        // start field, sets deliverNow and recomputes the times without the delay.
        if (Dependencies.isOrderNow(mContext) && workFlow == 0) {
            cbOrderNow.setVisibility(View.VISIBLE);
            cbOrderNow.setChecked(true);
        } else
            cbOrderNow.setVisibility(View.GONE);

        // For layouts 1 to 3, the capacity field is shown with capacity layout 3 when the host has
        // at most one delivery, and hidden with layout 4 otherwise. For layout 4, it is hidden
        // with layout 3 only when pickups exist and there are no deliveries. Example: with one
        // pickup and two deliveries, a pickup task hides the field and selects layout 4.
        if (mUserData.getData().isCapacityManagementEnabled()) {
            if (jobDetails.getLayoutType() == 3 || jobDetails.getLayoutType() == 2 || jobDetails.getLayoutType() == 1) {
                if (mActivity.getDeliveryArrayList().size() <= 1) {
                    Dependencies.setCapacityLayout(mActivity, 3);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                } else {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 4);
                }
            } else if (jobDetails.getLayoutType() == 4) {
                if (!mActivity.getPickupArrayList().isEmpty() && (mActivity.getDeliveryArrayList().size() <= 0)) {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 3);
                } else {
                    Dependencies.setCapacityLayout(mActivity, 4);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    public void setEtProductName(String productName) {
        etProductName.setText(productName);
    }

    /**
     * Repeats the capacity decision from render and is called when the header reopens the task.
     * For layout 4, the hiding branch here accepts up to one delivery, where render's accepts
     * none.
     */
    public void setViewOfCapacity() {
        if (mUserData.getData().isCapacityManagementEnabled()) {
            if (jobDetails.getLayoutType() == 3 || jobDetails.getLayoutType() == 2 || jobDetails.getLayoutType() == 1) {
                if (mActivity.getDeliveryArrayList().size() <= 1) {
                    Dependencies.setCapacityLayout(mActivity, 3);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                } else {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 4);
                }
            } else if (jobDetails.getLayoutType() == 4) {
                if (!mActivity.getPickupArrayList().isEmpty() && (mActivity.getDeliveryArrayList().size() <= 1)) {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 3);
                } else {
                    Dependencies.setCapacityLayout(mActivity, 4);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isOrderNow() {
        return cbOrderNow.isChecked();
    }

    /**
     * Starts from the stored pickup time, or from now when it is 0, and optionally adds 15
     * minutes. Because the base is the stored time, each call with true moves it 15 minutes later,
     * for example from 10:00 to 10:15. Workflows 3 and 4 store the start only. Other non-zero
     * workflows set both start and end. Workflow 0 handles only pickup and delivery layouts, so
     * appointments keep their times. Any exception, including from get(0), is printed and ends the
     * update.
     */
    @SuppressLint("SetTextI18n")
    public void setDateTime(boolean isGiveADelay) {
        Calendar calendar = Calendar.getInstance();
        if (jobDetails.getPickupTime() != 0) {
            calendar.setTimeInMillis(jobDetails.getPickupTime());
        }
        if (isGiveADelay) calendar.add(Calendar.MINUTE, 15);

        try {
            int workFlow = mUserData.getData().getFormSettings().get(0).getWorkFlow();
            if (workFlow != 0) {
                if (workFlow == 3 || workFlow == 4) {
                    jobDetails.setPickupTime(calendar.getTimeInMillis());
                    if (cbOrderNow.isChecked()) {
                        // While order-now is checked, the text shows the order-now label, but a
                        // concrete pickup time is still stored.
                        etStartTime.setText(R.string.order_now);
                    } else
                        etStartTime.setText(DateUtils.getInstance().
                                getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                } else {
                    setDateTimeText(calendar.getTime(), true);
                    Log.e(TAG, "Start Time :: " + jobDetails.getPickupTime());
                    Log.e(TAG, "End Time :: " + jobDetails.getDeliveryTime());
                }
            } else {
                if (jobDetails.getLayoutType() == 3) {
                    jobDetails.setPickupTime(calendar.getTimeInMillis());
                    if (cbOrderNow.isChecked()) {
                        etStartTime.setText(R.string.order_now);
                    } else {
                        etStartTime.setText(DateUtils.getInstance().
                                getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                    }
                }

                if (jobDetails.getLayoutType() == 4) {
                    // A delivery under workflow 0 ignores the computed base and the delay flag and
                    // starts 15 minutes after the host's latest pickup. Example: a latest pickup
                    // at 14:00 gives a delivery start of 14:15.
                    calendar.setTimeInMillis(mActivity.getMaxPickupTime());
                    calendar.add(Calendar.MINUTE, 15);
                    jobDetails.setPickupTime(calendar.getTimeInMillis());
                    if (cbOrderNow.isChecked()) {
                        etStartTime.setText(R.string.order_now);
                    } else {
                        etStartTime.setText(DateUtils.getInstance().
                                getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds duration times selected quantity over the selected products that have a duration. When
     * the total is positive, the end time is derived from it, so the field is disabled and greyed
     * out.
     */
    private void setEndTimeAccessibility() {
        long totalDuration = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum productData : Dependencies.getSelectedProductsArrayList()) {
            if (productData.hasDuration()) {
                totalDuration = totalDuration +
                        ((long) productData.getDuration() * productData.getSelectedQuantity());
            }
        }
        etEndDateTime.setEnabled(totalDuration <= 0);
        etEndDateTime.setTextColor(ContextCompat.getColor(mActivity,
                totalDuration > 0 ? R.color.black_30 : R.color.et_text_color));
    }

    /**
     * Treats the total as seconds, splits it into hours, minutes and seconds, and adds each to the
     * calendar. Example: 5430 gives 90 whole minutes with 30 seconds left, which is 1 hour, 30
     * minutes and 30 seconds.
     */
    private void timeConversion(long totalSeconds, Calendar calendar) {
        final int SECONDS_IN_A_MINUTE = 60;
        final int MINUTES_IN_AN_HOUR = 60;

        int seconds = (int) (totalSeconds % SECONDS_IN_A_MINUTE);
        int totalMinutes = (int) (totalSeconds / SECONDS_IN_A_MINUTE);
        int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
        int hours = totalMinutes / MINUTES_IN_AN_HOUR;
        calendar.add(Calendar.SECOND, seconds);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.HOUR, hours);
        Log.e(TAG, hours + " hours " + minutes + " minutes " + seconds + " seconds");
    }

    /**
     * Moves the calendar from the start time to the end time. It adds the summed product durations
     * when there are any, and 15 minutes otherwise. The end field is editable only in the second
     * case, which matches setEndTimeAccessibility.
     */
    private void setEndTimeBuffer(Calendar calendar) {
        long totalDuration = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum productData : Dependencies.getSelectedProductsArrayList()) {
            if (productData.hasDuration()) {
                totalDuration = totalDuration +
                        ((long) productData.getDuration() * productData.getSelectedQuantity());
            }
        }
        if (totalDuration > 0) {
            timeConversion(totalDuration, calendar);
            etEndDateTime.setEnabled(false);
        } else {
            calendar.add(Calendar.MINUTE, 15);
            etEndDateTime.setEnabled(true);
        }
    }

    /**
     * Builds a new Item from each source item, so that setData and setAppSide in
     * renderCustomFields act on these new objects rather than on the product's own Item objects.
     */
    private List<Item> getCopiedItemList(List<Item> items) {
        List<Item> itemList = new ArrayList<>();
        for (Item item : items) {
            itemList.add(new Item(item));
        }
        return itemList;
    }

    /**
     * Chooses the item source. A non-template render uses the additional options. A template
     * render uses the delivery-type template items when present; otherwise it copies the options
     * of the first product when all selected products share one parent category; otherwise it uses
     * the global user or delivery options. Example: two products with the same parent in a pickup
     * task copy the first product's user options.
     */
    public void renderCustomFields(boolean isTemplateRendering) {
        UserOptions userOptions = new UserOptions();
        llTaskCustomFields.removeAllViews();
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> products = Dependencies.getSelectedProductsArrayList();
        if (isTemplateRendering) {
            if (Utils.hasData(mActivity.getDeliveryTypeTemplateItems()))
                userOptions.setItems(mActivity.getDeliveryTypeTemplateItems());
            else {
                boolean isSameParent = false;
                if (!Utils.isEmpty(products)) {
                    isSameParent = true;
                    for (int i = 0; i < products.size(); i++) {
                        // Every product is compared with the first one. A null parent on the first
                        // product counts as a mismatch, so the global options are used.
                        if (products.get(0).getParentCategoryId() == null || !products.get(0).getParentCategoryId().equals(products.get(i).getParentCategoryId())) {
                            isSameParent = false;
                            break;
                        }
                    }
                    if (isSameParent && (products.get(0).getUserOptions() != null || products.get(0).getDeliveryOptions() != null)) {
                        // If the parents match but only the other kind of option exists, no items
                        // are set, and the global fallback below is skipped because isSameParent
                        // stays true.
                        if (isPickup) {
                            if (products.get(0).getUserOptions() != null)
                                userOptions.setItems(getCopiedItemList(products.get(0).getUserOptions().getItems()));
                        } else {
                            if (products.get(0).getDeliveryOptions() != null)
                                userOptions.setItems(getCopiedItemList(products.get(0).getDeliveryOptions().getItems()));
                        }
                    } else
                        isSameParent = false;
                }
                if (!isSameParent) {
                    if (isPickup) {
                        if (Dependencies.getUserOptions(mActivity) != null)
                            userOptions.setItems(Dependencies.getUserOptions(mActivity).getItems());
                    } else {
                        if (Dependencies.getDeliveryOptions(mActivity) != null)
                            userOptions.setItems(Dependencies.getDeliveryOptions(mActivity).getItems());
                    }
                }
            }
        } else if (Dependencies.getAdditionalOptions(mActivity) != null)
            userOptions.setItems(Dependencies.getAdditionalOptions(mActivity).getItems());
        // The old field views were already removed above, but jobDetails keeps its previous items
        // when the new source is empty.
        if (Utils.isEmpty(userOptions.getItems())) return;
        // This is a new list, but it holds the same Item objects that are rendered below, so edits
        // made in the field views show up in jobDetails.
        ArrayList<Item> items = new ArrayList<>(userOptions.getItems());
        jobDetails.setItems(items);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // In multi-category or N-level apps, the task_details item is prefilled with the
            // generated job description.
            if (item.getLabel().equalsIgnoreCase("task_details")
                    && (Utils.isMultipleCategoryApp() || mUserData.getData().getFormSettings().get(0).getIsNlevel())) {
                item.setData(getJobDescription());
            }
            if (Utils.isEqualToAnyone(item.getLabel(), "promoUsed", "discount", "tipGiven", "tollCharge")) {
                item.setAppSide("2");
            }
            if (Utils.isEqualToAnyone(item.getLabel(),
                    "job_distance", "totalTimeTaken")) {
                mActivity.distanceEnabled = true;
            }

            if (item.getLabel().equalsIgnoreCase("Customer_Problem_Description")) {
                item.setAppSide("2");
            }

            if (item.getLabel().equalsIgnoreCase("Solution")) {
                item.setAppSide("2");
            }

            View customField = null;
            // Hidden items stay in jobDetails but get no view. A data type not listed below also
            // leaves customField null, so nothing is added.
            if (item.isShow()) {
                switch (item.getDataType()) {
                    case "Number":
                    case "Email":
                    case "Telephone":
                    case "Text":
                    case "URL":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                    case "Barcode":
                        customField = new CustomFieldTextView(mContext, this).render(item);
                        break;
                    case "Checkbox":
                    case "Dropdown":
                        customField = new CustomFieldCheckbox(mContext).render(item);
                        break;
                    case "Table":
                        customField = new CustomFieldTableView(mContext, this).render(item);
                        break;
                    case "Checklist":
                        customField = new CustomFieldCheckList(mActivity).render(item);
                        break;
                    case "Image":
                        customField = new CustomFieldImageView(mActivity, this).render(item);
                        break;
                    case "Document":
                        customField = new CustomFieldDocumentView(mActivity, this, 0).render(item);
                        break;
                    case "Conditional-Checkbox":
                    case "Conditional-Dropdown":
                        customField = new CustomFieldConditionalView(mActivity, mContext, this).render(item);
                        break;
                    case "BarcodeVerification":
                        customField = new BarcodeVerificationView(mActivity).render(item);
                        break;
                }
                // Items displayed as Order Details or Task Details (case-insensitive) are rendered
                // but not added to the container.
                if (customField != null && !item.getDisplayName().equalsIgnoreCase("Order Details")) {
                    if (!item.getDisplayName().equalsIgnoreCase("Task Details"))
                        llTaskCustomFields.addView(customField);
                }
            }
        }
    }

    /**
     * N-level apps use the product list description. Multi-category apps build one line per
     * selected service in the form quantity, "X", tab, name, two tabs, currency code, then
     * quantity times base fare, with newlines between lines but none at the end. Any other case
     * returns an empty string.
     */
    private String getJobDescription() {
        StringBuilder jobDescription = new StringBuilder();
        if (mUserData.getData().getFormSettings().get(0).getIsNlevel()) {
            jobDescription = new StringBuilder(Dependencies.getProductListDescription(false));
        } else if (Utils.isMultipleCategoryApp() && Utils.hasData(seletedServicesArrayList)) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                jobDescription.append(seletedServicesArrayList.get(i).getSelectedQuantity()).append("X\t").append(seletedServicesArrayList.get(i).getCategoryName()).append("\t\t").
                        append(Utils.getCurrencyCode()).append(seletedServicesArrayList.get(i).getSelectedQuantity() * seletedServicesArrayList.get(i).getBaseFare())
                        .append((i == seletedServicesArrayList.size() - 1) ? "" : "\n");
            }
        }
        return jobDescription.toString();
    }

    @Override
    public void onClick(View v) {
        // Utils.preventMultipleClicks gates this handler; when it returns false, the click is
        // dropped.
        if (!Utils.preventMultipleClicks()) return;
        switch (v.getId()) {
            case R.id.etStartDateTime:
                openDateTimePicker(true);
                break;
            case R.id.tvTaskDetailsRemove:
                jobItemListener.onTaskRemoved(view, isPickup);
                break;
            case R.id.etTaskDetailsAddress:
                // Picking an address needs a connection; without one, only a dialog is shown.
                if (!Utils.internetCheck(mContext)) {
                    new AlertDialog.Builder(mActivity).message(mContext.getString(R.string.no_internet_try_again)).build().show();
                    return;
                }
                gotoFavLocationActivity();
                break;
            case R.id.llCountryCode:
                Utils.hideSoftKeyboard(mContext, etTaskDetailsPhoneNumber);
                // The picker is created once and reused. Its selection comes back through
                // onSelectCountry.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance(mContext.getString(R.string.select_country));
                    countryPicker.setListener(this);
                }
                countryPicker.show(mActivity.getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            case R.id.etEndDataTime:
                openDateTimePicker(false);
                break;
            case R.id.rlTaskDetailsHeader:
                // Tapping the header toggles the section. Reopening also recomputes capacity
                // visibility, because the host's lists may have changed since render.
                if (llTaskDetailsChild.getVisibility() == View.GONE) {
                    openTaskDetails();
                    setViewOfCapacity();
                } else {
                    closeTaskDetails();
                }
                break;
            case R.id.etProductName:
                // The task position is reported before launching, so the host can route the result
                // of request 459 to this view.
                jobItemListener.setTaskItemPosition(view, isPickup);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName(), productList);
                bundle.putSerializable(UserData.class.getName(), mUserData);
                bundle.putBoolean("isCheckout", true);
                Intent intent = new Intent(mActivity, ProductSearchActivity2.class);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, 459);
                break;
        }
    }

    /**
     * Clears every selection flag in the stored list, then sets the flag on each stored product
     * whose id, compared as a string and ignoring case, appears in the given list. When the stored
     * list is null, nothing happens.
     */
    public void setProductList(ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList) {
        if (this.productList != null) {
            for (int i = 0; i < this.productList.size(); i++) {
                this.productList.get(i).setIsSelected(false);
            }
            for (int i = 0; i < productList.size(); i++) {
                for (int j = 0; j < this.productList.size(); j++) {
                    if (productList.get(i).getProductId().toString().equalsIgnoreCase(this.productList.get(j).getProductId().toString())) {
                        this.productList.get(j).setIsSelected(true);
                    }
                }
            }

        }
    }

    /**
     * Reports this task's position first, then starts FavLocationActivity with request code 513.
     * setTaskAddress is the entry point that updates the address field and the model.
     */
    private void gotoFavLocationActivity() {
        jobItemListener.setTaskItemPosition(view, isPickup);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), mUserData);
        Intent intent = new Intent(mContext, FavLocationActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 513);
    }

    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        tvTaskDetailsCountryCode.setText(dialCode);
        etTaskDetailsPhoneNumber.requestFocus();
        if (Utils.isEmpty(dialCode)) {
            jobDetails.setPhoneNumber("");
        } else
            jobDetails.setPhoneNumber(dialCode + Utils.get(etTaskDetailsPhoneNumber));
        countryPicker.dismiss();
    }

    /**
     * Opens the picker seeded with the stored start or end time, using now as the lower bound. A
     * time at or before now shows a dialog and reopens the picker after OK.
     */
    private void openDateTimePicker(final boolean isStartTime) {
        Utils.hideSoftKeyboard(mContext, etStartTime);
        Calendar calendar = Calendar.getInstance();
        long selectedTimeStamp = isStartTime ? jobDetails.getPickupTime() : jobDetails.getDeliveryTime();
        calendar.setTimeInMillis(selectedTimeStamp);
        Utils.getDateAndTime(mActivity, calendar.getTime(), System.currentTimeMillis(), date -> {
            if (date.getTime() > System.currentTimeMillis()) {
                // A delivery start plus 15 minutes must not be earlier than the latest pickup.
                // Example: with a latest pickup at 14:00, 13:40 gives 13:55 and is rejected, while
                // 13:50 gives 14:05 and is accepted.
                if (isStartTime && jobDetails.getLayoutType() == 4) {
                    calendar.setTime(date);
                    calendar.add(Calendar.MINUTE, 15);
                    if (mActivity.getMaxPickupTime() > calendar.getTimeInMillis()) {
                        new AlertDialog.Builder(mActivity).message(R.string.invalid_delivery_time).button(R.string.ok_text).build().show();
                        return;
                    }
                }
                setDateTimeText(date, isStartTime);
            } else {
                new AlertDialog.Builder(mActivity).message(R.string.invalid_selected_date)
                        .button(R.string.ok_text).listener((which, extras) -> openDateTimePicker(isStartTime)).build().show();
            }
        });
    }

    /**
     * Setting the start also overwrites the end with start plus buffer. Example: a 10:00 start
     * with two products of 1800 seconds each gives an 11:00 end, and with no durations it gives
     * 10:15. Setting the end changes only the delivery time.
     */
    private void setDateTimeText(Date date, boolean isStartTime) {
        if (isStartTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            jobDetails.setPickupTime(calendar.getTimeInMillis());
            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
            setEndTimeBuffer(calendar);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        }
    }

    /**
     * Called by a custom field before it launches something whose result comes back later. It
     * records that field and tells the host this task is the active one.
     */
    @Override
    public void setCustomFieldPosition(Item item) {
        this.customFieldPositionView = item.getView();
        jobItemListener.setTaskItemPosition(view, isPickup);
    }

    public void updateTableFields(Item item) {
        CustomFieldTableView customFieldTableView = getCustomTableView();
        if (customFieldTableView != null) {
            customFieldTableView.updateData(item);
        }
    }

    /**
     * The getters from here down return null when the recorded field is of another type, so the
     * routing methods that use them do nothing.
     */
    private CustomFieldTableView getCustomTableView() {
        return customFieldPositionView instanceof CustomFieldTableView ?
                (CustomFieldTableView) customFieldPositionView : null;
    }

    private CustomFieldImageView getCustomFieldImageView() {
        return customFieldPositionView instanceof CustomFieldImageView ?
                (CustomFieldImageView) customFieldPositionView : null;
    }

    private CustomFieldTextView getCustomFieldBarcode() {
        return customFieldPositionView instanceof CustomFieldTextView ?
                (CustomFieldTextView) customFieldPositionView : null;
    }

    private CustomFieldDocumentView getCustomFieldDocumentView() {
        return customFieldPositionView instanceof CustomFieldDocumentView ?
                (CustomFieldDocumentView) customFieldPositionView : null;
    }

    public void onDocumentPicked(String fileName) {
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if (customFieldDocumentView != null) {
            customFieldDocumentView.uploadCustomFieldImage(fileName);
        }
    }

    @Override
    public void deleteCustomFieldDocument(int index) {
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if (customFieldDocumentView != null) {
            customFieldDocumentView.deleteImage(index);
        }
    }

    public void onCameraImagePicked() {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            customFieldImageView.compressAndSaveImageBitmap();
        }
    }

    /**
     * The image is copied from the URI before compressing. A read failure is printed and shown as
     * a snackbar.
     */
    public void onGalleryImagePicked(Uri uri) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            try {
                customFieldImageView.imageUtils.copyFileFromUri(uri);
                customFieldImageView.compressAndSaveImageBitmap();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.snackBar(mActivity, mContext.getString(R.string.could_not_read_image));
            }
        }
    }

    /**
     * Updates both the visible field and the model. No text watcher is attached to the address
     * field, so both writes are needed.
     */
    public void setTaskAddress(String address, double latitude, double longitude) {
        etTaskDetailsAddress.setText(address);
        jobDetails.setAddress(address);
        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
    }

    public void onBarcodeScanned(String barcode) {
        CustomFieldTextView customFieldTextView = getCustomFieldBarcode();
        if (customFieldTextView != null) {
            customFieldTextView.addBarcode(barcode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) customFieldImageView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void deleteImage(int position) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) customFieldImageView.deleteImage(position);
    }

    public void closeTaskDetails() {
        llTaskDetailsChild.setVisibility(View.GONE);
    }

    /**
     * Runs only when the section is collapsed and then asks the host to collapse the other tasks,
     * so at most one task is expanded when the host follows that request.
     */
    private void openTaskDetails() {
        if (llTaskDetailsChild.getVisibility() == View.GONE) {
            llTaskDetailsChild.setVisibility(View.VISIBLE);
            jobItemListener.closeOtherItems(view, isPickup);
        }
    }

    /**
     * Each error method below expands the task, shows a snackbar, marks and focuses the field, and
     * scrolls to it.
     */
    public void setEmailError(String text) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        Utils.setErrorAndRequestFoucs(etTaskDetailsEmail, text);
        Utils.scrollToView(scrollView, etTaskDetailsEmail);
    }

    public void setAddressError(String text) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        Utils.setErrorAndRequestFoucs(etTaskDetailsAddress, text);
        Utils.scrollToView(scrollView, etTaskDetailsAddress
        );
    }

    public void setPhoneError(String text) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        Utils.setErrorAndRequestFoucs(etTaskDetailsPhoneNumber, text);
        Utils.scrollToView(scrollView
                , etTaskDetailsPhoneNumber);
    }

    /**
     * The start field gets no error mark or focus here; only the message and the scroll happen.
     */
    public void setStartTimeError(String text) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        Utils.scrollToView(scrollView, etStartTime);
    }

    public void setEndTimeError(String text) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        Utils.setErrorAndRequestFoucs(etEndDateTime, text);
        Utils.scrollToView(scrollView, etEndDateTime);
    }

    /**
     * The error goes to the item's own view for the five types checked here. Other views, such as
     * tables or documents, get only the snackbar.
     */
    public void setCustomFieldTextViewError(String text, Item item) {
        openTaskDetails();
        Utils.snackBar(mActivity, text);
        if (item.getView() != null) {
            if (item.getView() instanceof CustomFieldTextView) {
                ((CustomFieldTextView) item.getView()).setError(text, scrollView);
            } else if (item.getView() instanceof CustomFieldCheckbox) {
                ((CustomFieldCheckbox) item.getView()).setError(text, scrollView);
            } else if (item.getView() instanceof CustomFieldImageView) {
                ((CustomFieldImageView) item.getView()).setError(text, scrollView);
            } else if (item.getView() instanceof CustomFieldConditionalView) {
                ((CustomFieldConditionalView) item.getView()).setError(text, scrollView);
            } else if (item.getView() instanceof CustomFieldCheckList) {
                ((CustomFieldCheckList) item.getView()).setError(text, scrollView);
            }
        }
    }

    /**
     * Name, email and capacity are written to jobDetails on every change. The phone number is
     * written after each change as the current country code text plus the digits, or as an empty
     * string when the field is cleared. setText calls in render also fire these watchers.
     */
    private void setAllTextChangeListeners() {
        etTaskDetailsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                jobDetails.setUsername(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etTaskDetailsPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty())
                    jobDetails.setPhoneNumber(Utils.get(tvTaskDetailsCountryCode) + editable.toString());
                else jobDetails.setPhoneNumber("");
            }
        });
        etTaskDetailsEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                jobDetails.setEmail(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etTaskDetailsCapacity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                jobDetails.setCapacity(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * While order-now is checked, the start field cannot be edited. Each change stores deliverNow
     * and recomputes the times without the 15 minute delay.
     */
    private void setOnCheckedListener() {
        cbOrderNow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            etStartTime.setEnabled(!isChecked);
            jobDetails.setDeliverNow(cbOrderNow.isChecked());
            setDateTime(false);
        });
    }

    /**
     * Satisfies the JobDetails.Listener contract by returning this TaskCustomView itself, not the
     * inflated layout.
     */
    @Override
    public Object getView() {
        return this;
    }
}
