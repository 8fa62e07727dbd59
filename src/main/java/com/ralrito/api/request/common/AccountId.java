/*
 * Holds one account id, which Jackson writes under the JSON key AccountId.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountId {

    @JsonProperty("AccountId")
    private final String accountId;

    public AccountId(String accountId) {
        this.accountId = accountId;
    }

}
