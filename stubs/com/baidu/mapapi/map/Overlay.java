/* Stand-in for the Baidu Map SDK's Overlay (not served here): anything BaiduMap.addOverlay puts on the map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    Overlay() {
    }
}
