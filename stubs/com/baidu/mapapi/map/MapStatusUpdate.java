/* Stand-in for the Baidu Map SDK's MapStatusUpdate (not served here): the centre and zoom a BaiduMap moves to. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
