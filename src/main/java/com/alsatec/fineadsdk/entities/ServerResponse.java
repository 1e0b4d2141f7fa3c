/*
 * Models a server reply made of code, status, success flag, typed data, message, desc and trace,
 * which Gson can fill through the no-argument constructor and the @SerializedName keys. The other
 * constructors build replies in code. Most copy the status, code and success triple from a
 * ResponseStatus, while the Integer constructor derives code and success from a raw status number.
 * trace has a setter but no getter, so it is only visible in toString.
 */
package com.alsatec.fineadsdk.entities;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {
    @SerializedName("code")
    private String code;
    @SerializedName("status")
    private Integer status;
    @SerializedName("success")
    private Boolean success;
    @SerializedName("data")
    private T data;
    @SerializedName("message")
    private String message;
    @SerializedName("desc")
    private String desc;
    @SerializedName("trace")
    private String trace;

    public ServerResponse(ResponseStatus resStatus) {
        this(resStatus, null, null, null);
    }

    public ServerResponse(ResponseStatus resStatus, T data) {
        this(resStatus, data, null, null);
    }

    public ServerResponse() {
    }
    /**
     * Always SUCCESS, with the data and the message.
     */
    public ServerResponse(T data, String message) {
        this(ResponseStatus.SUCCESS, data, message, null);
    }

    public ServerResponse(ResponseStatus resStatus, String msg) {
        this(resStatus, null, msg, null);
    }

    /**
     * Only status 0 or 200 counts as success, with code "1"; anything else gets code "-1". This
     * constructor stores no data, and on failure success stays null.
     */
    public ServerResponse(Integer status, String message) {
        this.status = status;
        // Comparing status unboxes it, so passing a null status throws NullPointerException.
        if (status == 0 || status == 200) {
            this.success = true;
            this.code = "1";
        } else {
            this.code = "-1";
        }
        this.message = message;
    }


    /**
     * A null resStatus becomes ERROR, so the reply gets status -1, code "-1" and success false;
     * BUSINESS_ERROR likewise gives -2, "-2" and false.
     */
    public ServerResponse(ResponseStatus resStatus, T data, String message, String desc) {
        if (resStatus == null) {
            resStatus = ResponseStatus.ERROR;
        }

        this.status = resStatus.status;
        this.code = resStatus.code;
        this.success = resStatus.success;

        this.message = message;
        this.data = data;
        this.desc = desc;
    }


    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This unboxes status, so it throws NullPointerException when status was never set, for
     * example when a reply has no status field.
     */
    public int getStatus() {
        return status;
    }

    public Boolean getSuccess() {
        return success;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes a primitive int, so after this call status is non-null and getStatus cannot throw.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }


    public void setTrace(String trace) {
        this.trace = trace;
    }

    @Override
    public String toString() {
        return "ServerResponse{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", success=" + success +
                ", data=" + String.valueOf(data) +
                ", message='" + message + '\'' +
                ", desc='" + desc + '\'' +
                ", trace='" + trace + '\'' +
                '}';
    }

    /**
     * Each constant stores a numeric status, the same number as a string code, and a success flag.
     * Only SUCCESS has success true, and the four-argument constructor copies all three into a
     * reply.
     */
    public enum ResponseStatus {
        SUCCESS(1, "1", true),
        ERROR(-1, "-1", false),
        WARN(0, "0", false),
        BUSINESS_ERROR(-2, "-2", false),;

        private Integer status;
        private String code;
        private Boolean success;

        ResponseStatus(Integer status, String code, Boolean isSuccess) {
            this.status = status;
            this.success = isSuccess;
            this.code = code;
        }
    }

}
