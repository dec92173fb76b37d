/*
 * JSON and Serializable model of a creative media element: a type plus parameters for source,
 * sizing, fit, scale, position, base, interaction JSON and display switches.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class CreativeMediaData implements JsonInterface, Serializable {
    public String type;
    public MediaParams params;

    public static class MediaParams implements JsonInterface, Serializable {
        public String src;
        public int fill;
        public String fit;
        public int keepShow;
        public int width;
        public int height;
        public String key;
        public float scale;
        public Position position;
        public String baseOn;
        public String interactJson;
        public int clickOpenWebview;
        public int fullScreen;
        public int showCloseButton;

        /**
         * Position is an inner class, not static, so each instance refers to its enclosing
         * MediaParams, and Java serialization of a Position writes that object too.
         */
        public class Position implements JsonInterface, Serializable {
            public float x;
            public float y;
        }
    }
}
