package com.mivalio.models.userdata;

import java.io.Serializable;

/**
 * A form's settings: its workflow number and the n-level flag.
 */
public class FormSettings implements Serializable {
    private int workFlow;
    private boolean isNlevel;

    public int getWorkFlow() { return workFlow; }
    public boolean getIsNlevel() { return isNlevel; }
}
