/* Stand-in for the Baidu Map SDK's MapPoi (not served here): a point of interest tapped on the map; the app reads nothing of it. */
package com.baidu.mapapi.map;

public final class MapPoi {
}
