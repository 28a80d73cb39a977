// A plain stand-in for the Baidu map search's sort order, for running the app here.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
