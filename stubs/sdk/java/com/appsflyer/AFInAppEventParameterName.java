// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: event parameter names.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
}
