// Replaces com.lzy.okgo.cache.CacheMode (OkGo HTTP library): the app only ever asks for no caching.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Every request goes to the network; nothing is read from or written to a cache. */
    NO_CACHE
}
