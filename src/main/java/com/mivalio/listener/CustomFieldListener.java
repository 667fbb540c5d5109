package com.mivalio.listener;

import com.mivalio.models.userdata.Item;

/**
 * What a custom field view asks of the task view that holds it.
 */
public interface CustomFieldListener {

    /**
     * Records the field whose picker result comes next.
     */
    void setCustomFieldPosition(Item item);

    void deleteCustomFieldDocument(int index);

    /**
     * The listener object itself.
     */
    Object getView();
}
