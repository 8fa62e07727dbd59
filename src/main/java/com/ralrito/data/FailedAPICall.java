/*
 * Value holder for one failed API request: database row id, build version, call type, user, error
 * text, when the call was made, the request JSON body and a JSON form of the exception.
 */
package com.ralrito.data;

import java.util.Date;

public class FailedAPICall {
    private String buildVersion;
    private String callType;
    private int databaseId;
    private Date dateCallWasMade;
    private String requestJsonBody;
    private String userId;
    private String errorMsg;
    private String exceptionJson;

    /**
     * Argument order differs from field order: databaseId comes first and dateCallWasMade sits
     * after errorMsg, so positional calls must follow this signature exactly.
     */
    public FailedAPICall(int databaseId, String buildVersion, String callType, String userId, String errorMsg,
                         Date dateCallWasMade, String requestJsonBody, String exceptionJson) {

        this.buildVersion = buildVersion;
        this.callType = callType;
        this.databaseId = databaseId;
        this.dateCallWasMade = dateCallWasMade;
        this.requestJsonBody = requestJsonBody;
        this.userId = userId;
        this.errorMsg = errorMsg;
        this.exceptionJson = exceptionJson;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getCallType() {
        return callType;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public Date getDateCallWasMade() {
        return dateCallWasMade;
    }

    public String getRequestJsonBody() {

        return requestJsonBody;
    }

    public String getUserId() {
        return userId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getExceptionJson() {
        return exceptionJson;
    }
}
