package com.efs.sdk.base;

/**
 * Fetches the remote config text; an empty result means nothing was fetched.
 */
public interface IConfigRefreshAction {
    String refresh();
}
