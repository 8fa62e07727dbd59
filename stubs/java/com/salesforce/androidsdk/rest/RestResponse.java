// Stand-in for the Salesforce Mobile SDK's RestResponse: status code and body of one HTTP answer.
package com.salesforce.androidsdk.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.nio.charset.Charset;

public class RestResponse {

    private final NetworkResponse response;

    public RestResponse(NetworkResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.statusCode;
    }

    public boolean isSuccess() {
        return response.statusCode >= 200 && response.statusCode < 300;
    }

    public byte[] asBytes() throws IOException {
        return response.data == null ? new byte[0] : response.data;
    }

    public String asString() throws IOException {
        return new String(asBytes(), Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }

    @Override
    public String toString() {
        try {
            return asString();
        } catch (IOException e) {
            return e.toString();
        }
    }
}
