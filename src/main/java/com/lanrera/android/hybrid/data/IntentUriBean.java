package com.lanrera.android.hybrid.data;

/**
 * Mutable holder describing a launch target. It records the URL, how to start it (the TYPE
 * constants), the package name, package version and SDK level that limit it, and a fallback of
 * message, URL and type to use on error. It also holds campaign type and parameter, an action type
 * and a request code. Every field has a plain getter/setter pair with no validation.
 */
public class IntentUriBean {
    /**
     * Values 1 to 7 for type and errorType; numbers outside this range are stored without checks.
     */
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_NATIVE_TASK = 2;
    public static final int TYPE_NATIVE_FOR_RESULT = 3;
    public static final int TYPE_SERVICE = 4;
    public static final int TYPE_BROADCAST = 5;
    public static final int TYPE_LOCAL_BROADCAST = 6;
    public static final int TYPE_HTML = 7;
    private String url = null;
    /**
     * Defaults to a native launch when no type is given.
     */
    private int type = TYPE_NATIVE;
    private String limitPackageName = null;
    /**
     * Both limits start at 0, as does limitPackageName at null, until set.
     */
    private int limitPackageVersion = 0;
    private int limitSdkVersion = 0;
    private String errorMessage = null;
    private String errorUrl = null;
    /**
     * Uses the same TYPE constants as type, also defaulting to native.
     */
    private int errorType = TYPE_NATIVE;
    private int compaignType = 0;
    private int actionType = 0;
    private String compaignParam = null;
    /**
     * Starts at 0 unless set; its name suggests use with TYPE_NATIVE_FOR_RESULT.
     */
    private int requestCode = 0;

    public int getActionType() {
        return actionType;
    }

    public String getCompaignParam() {
        return compaignParam;
    }

    public int getCompaignType() {
        return compaignType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getLimitPackageName() {
        return limitPackageName;
    }

    public int getLimitPackageVersion() {
        return limitPackageVersion;
    }

    public int getLimitSdkVersion() {
        return limitSdkVersion;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCompaignParam(String compaignParam) {
        this.compaignParam = compaignParam;
    }

    public void setCompaignType(int compaignType) {
        this.compaignType = compaignType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void setLimitPackageName(String limitPackageName) {
        this.limitPackageName = limitPackageName;
    }

    public void setLimitPackageVersion(int limitPackageVersion) {
        this.limitPackageVersion = limitPackageVersion;
    }

    public void setLimitSdkVersion(int limitSdkVersion) {
        this.limitSdkVersion = limitSdkVersion;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
