package app.lanroria.merchant.Model.Enums;

/**
 * The kinds of failure an API call reports to its NetworkListener (see APIClient.getError).
 */
public enum ApiError {
    AUTH("auth"),
    PERMISSION_ERROR("permission_error"),
    NOT_FOUND("not_found"),
    SERVER("server"),
    NETWORK("network"),
    GENERIC("generic");

    private String stringValue;

    ApiError(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
