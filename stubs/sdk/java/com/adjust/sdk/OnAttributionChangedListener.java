// Stand-in for the Adjust SDK's OnAttributionChangedListener: told the install's attribution.
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
