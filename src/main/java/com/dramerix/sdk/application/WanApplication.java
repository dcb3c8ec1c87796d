/*
 * Declares no members, so it behaves exactly as BaseApplication does.
 */
package com.dramerix.sdk.application;

public class WanApplication extends BaseApplication {
}
