// Stand-in for TopOn's AdError: an error code and description; printStackTrace returns them as text.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String printStackTrace() {
        return "code[" + code + "], desc[" + desc + "]";
    }
}
