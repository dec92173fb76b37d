/*
 * Mirrors the nesting of the IP-location answer; with only getters, it is filled by
 * deserialization, and any level may be null when the answer lacks it.
 */
package com.cydarex.qkvideo.bean;

/**
 * Answer of the map service's IP location: status (0 = found) and content.address_detail.city.
 */
public class BMapResponse {
    private int status;
    private Content content;

    public int getStatus() {
        return status;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        /**
         * The underscore name matches the answer's own key.
         */
        private AddressDetail address_detail;

        public AddressDetail getAddress_detail() {
            return address_detail;
        }
    }

    public static class AddressDetail {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
