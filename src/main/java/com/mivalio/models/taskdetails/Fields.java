package com.mivalio.models.taskdetails;

import com.mivalio.models.userdata.Item;

import java.io.Serializable;
import java.util.List;

/**
 * A task's fields: its custom fields, each a label with data.
 */
public class Fields implements Serializable {
    private List<Item> customField;

    public List<Item> getCustomField() { return customField; }
}
