package com.mivalio.listener;

import android.view.View;

/**
 * What a task view asks of the screen that holds the task views.
 */
public interface JobItemListener {

    void onTaskRemoved(View taskView, boolean isPickup);

    /**
     * Records this task as the one the next picker result belongs to.
     */
    void setTaskItemPosition(View taskView, boolean isPickup);

    /**
     * Collapses every other task, so one is open at a time.
     */
    void closeOtherItems(View taskView, boolean isPickup);
}
