package com.mivalio.models.userdata;

import java.io.Serializable;

/**
 * The signed-in user's data as the login and sign-up calls return it; travels between screens.
 */
public class UserData implements Serializable {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
}
