/*
 * Generic builder contract in which build returns the constructed T.
 */
package com.galnotra.sdk.base.downloader;

interface AbstractBuilder<T> {
    public T build();
}
