// Stand-in for ONE store IAP v5 IapEnum: the product type names the app passes.
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
