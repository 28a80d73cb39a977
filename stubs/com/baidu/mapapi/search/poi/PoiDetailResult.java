// A plain stand-in for the Baidu map search's place detail answer, for running the app here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
