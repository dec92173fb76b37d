/*
 * Holds a named list of AlbumModel entries and supports Java serialization. Both the name and the
 * list are stored and returned as given, with no copying and no null checks.
 */
package com.cydarex.qkvideo.bean;

import java.io.Serializable;
import java.util.List;

public class RankModel implements Serializable {
    private static final long serialVersionUID = 7818906756533572115L;

    private String name;
    /**
     * Stays null until it is set, so callers iterating it must check for null first.
     */
    private List<AlbumModel> list;

    public List<AlbumModel> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setList(List<AlbumModel> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

}
