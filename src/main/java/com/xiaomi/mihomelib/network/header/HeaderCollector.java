package com.xiaomi.mihomelib.network.header;

import java.util.Map;

/**
 * HeaderCollector
 */
public interface HeaderCollector {

    /**
     * request Headers
     *
     * @return headers map
     */
    Map<String, Object> getHeaders();
}
