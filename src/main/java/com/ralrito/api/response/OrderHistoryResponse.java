/*
 * Binds a page of order history: the total count as text, a done flag and the order item records,
 * each of which carries its own nested order.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistoryResponse {
    @JsonProperty("totalSize")
    private String totalSize;
    @JsonProperty("done")
    private boolean done;
    @JsonProperty("records")
    private List<OrderItemC> records;

    public String getTotalSize() {
        return totalSize;
    }

    public boolean isDone() {
        return done;
    }

    public List<OrderItemC> getRecords() {
        return records;
    }
}
