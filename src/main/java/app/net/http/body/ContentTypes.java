package app.net.http.body;

import okhttp3.MediaType;

/**
 * Media types of request bodies the app posts itself.
 */
public class ContentTypes {

    /**
     * Type of the DMP event batches (a JSON array, or its encrypted form in release builds).
     */
    public static final MediaType DEFAULT = MediaType.parse("application/json; charset=utf-8");
}
