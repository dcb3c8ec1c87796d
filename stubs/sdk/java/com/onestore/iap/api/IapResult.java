// Stand-in for ONE store IAP v5 IapResult: an error code with its description.
package com.onestore.iap.api;

public class IapResult {
    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", description=" + description + "}";
    }
}
