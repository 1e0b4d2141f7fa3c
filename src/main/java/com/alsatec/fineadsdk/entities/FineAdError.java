/*
 * Wraps any network's error value with a no-fill flag that starts false. toString renders the
 * value through describeError: a fixed text for null, the code then the message for a Facebook
 * AdError, and "error " plus the value otherwise.
 */
package com.alsatec.fineadsdk.entities;

import com.facebook.ads.AdError;

public class FineAdError<T> {
    public T error;
    public boolean noFill = false;
    public FineAdError(T errorInfo) {
        this.error = errorInfo;
    }

    private String describeError() {
        if (error == null) {
            return "null error info";
        }
        if(error instanceof AdError){
            // The int code and the message are joined without a separator, so code 7 with message
            // "x" gives "7x".
            return ((AdError) error).getErrorCode() + ((AdError) error).getErrorMessage();
        }
        return "error " + error;
    }
    public boolean isNoFill() {
        return noFill;
    }

    public void setNoFill(boolean noFill) {
        this.noFill = noFill;
    }
    @Override
    public String toString() {
        return "FineAdError{" +
                "error=" + describeError() +
                "}";
    }
}
