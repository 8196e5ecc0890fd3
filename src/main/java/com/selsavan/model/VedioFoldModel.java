/*
 * Groups VedioInfoModel entries under a folder name, with a separate count field.
 */
package com.selsavan.model;

import java.util.ArrayList;
import java.util.List;

public class VedioFoldModel {
    private String foldName;// 文件夹名称
    private List<VedioInfoModel> vedios=new ArrayList<>();
    private int count;
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<VedioInfoModel> getVedios() {
        return vedios;
    }

    /**
     * Ignores null, so vedios starts as an empty list and getVedios never returns null; count is
     * not updated from the list size here.
     */
    public void setVedios(List<VedioInfoModel> vedios) {
        if(vedios!=null)
            this.vedios = vedios;
    }

    public String getFoldName() {
        return foldName;
    }

    public void setFoldName(String foldName) {
        this.foldName = foldName;
    }
}
