/*
 * Carries one quiz answer, a quiz id and its response text, serialized under the quiz_id and
 * response keys.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Push {

    @JsonProperty("quiz_id")
    private final Integer quizId;

    @JsonProperty("response")
    private final String response;

    public Push(Integer quizId, String response) {
        this.quizId = quizId;
        this.response = response;
    }
}
