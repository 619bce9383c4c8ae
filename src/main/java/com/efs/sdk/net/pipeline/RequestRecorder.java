package com.efs.sdk.net.pipeline;

/**
 * Recorder slot of a StreamHolder; no member of it is used yet.
 */
public final class RequestRecorder {
}
