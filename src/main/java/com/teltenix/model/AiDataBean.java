/*
 * JSON and Serializable model holding a zip reference, duration, trigger time and a list of items.
 * Each item holds sequences that carry an image, timing values, an ox/oy/ow/oh box and polygon
 * points.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;
import java.util.List;

public class AiDataBean implements JsonInterface, Serializable {
    public String zip;

    public int duration;

    public long triggertime;

    public List<AiItem> items;

    /**
     * The nested classes are Serializable too, because Java serialization of the items and seqs
     * lists needs every element to be serializable.
     */
    public static class AiItem implements JsonInterface, Serializable {
        public String size;
        public int resolution;
        public List<Seqs> seqs;
    }

    public static class Seqs implements JsonInterface, Serializable {
        public String img;

        public int triggertime;

        public int end;

        public float ox;

        public float oy;

        public float ow;

        public float oh;

        public float[] poly_points;

        public int gap;
    }


}
