/*
 * Plain holder for two counts and a list of DataFriends entries, read and written only through
 * getters and setters; setFriends keeps the caller's list reference and getFriends hands back that
 * same reference.
 */
package com.selsavan.model;

import java.util.ArrayList;

public class FriendsData {
    int attentin_count;
    int fans_count;
    ArrayList<DataFriends> friends;

    public int getAttentin_count() {
        return attentin_count;
    }

    public void setAttentin_count(int attentin_count) {
        this.attentin_count = attentin_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public ArrayList<DataFriends> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<DataFriends> friends) {
        this.friends = friends;
    }
}
