package com.cydarex.qkvideo.bean;

import java.util.List;

/**
 * Body of the play-record and favourite delete requests: the album ids to delete.
 */
public class PlayRecordDeleteBean {
    private List<String> albumId;

    public void setAlbumId(List<String> albumId) {
        this.albumId = albumId;
    }
}
