/*
 * Models the JSON envelope sent to the server: a header naming the device, platform and build,
 * plus an arbitrary requests payload. There are no getters, so SalesforceRequest serializes these
 * private fields directly.
 */
package com.ralrito.api;

public class Body {

    private final Header header;
    /**
     * Typed as Object so any request class, or a collection of them, can be carried and serialized
     * by its runtime type.
     */
    private final Object requests;

    public Body(Header header, Object requests){
        this.header = header;
        this.requests = requests;
    }

    public static class Header {
        private final String device;
        private final String platform;
        private final String build;

        public Header(String device, String platform, String version){
            this.device = device;
            this.platform = platform;
            // The version argument is stored in the field named build, so it appears in the JSON
            // under build rather than version.
            this.build = version;
        }
    }

}
