/*
 * Serializable photo record holding an id, a path and an isRommote flag, filled either by the
 * three-argument constructor or by the no-argument one followed by setters.
 */
package com.selsavan.model;

import java.io.Serializable;

public class GvPhoto  implements Serializable{
    private String path;
    private long id;
    private boolean isRommote;

    /**
     * Arguments come in the order id, isRommote, path, which differs from the order the fields are
     * declared in.
     */
    public GvPhoto(long id,boolean isRommote, String path) {
        this.id=id;
        this.path = path;
        this.isRommote=isRommote;
    }

    public GvPhoto() {
        super();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRommote() {
        return isRommote;
    }

    public void setRommote(boolean isRommote) {
        this.isRommote = isRommote;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
