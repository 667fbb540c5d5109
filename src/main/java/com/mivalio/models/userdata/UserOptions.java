package com.mivalio.models.userdata;

import java.io.Serializable;
import java.util.List;

/**
 * A custom-field template: its name and its items.
 */
public class UserOptions implements Serializable {
    private String template;
    private List<Item> items;

    public String getTemplate() { return template; }
    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }
}
