/*
 * Holds a failure code and message; UserManager fills the code with an HTTP status or -1. code
 * stays 0 until setCode is called.
 */
package news.buzzgo.core.social.entities;

/**
 * A failed sign-in or logout: the provider's or the app's code and its message.
 */
public class SocialError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SocialError{code=" + code + ", message=" + message + '}';
    }
}
