// A plain stand-in for the Baidu map search's place list answer, for running the app here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;
    private final int totalPoiNum;
    private final int totalPageNum;

    PoiResult(ERRORNO error, List<PoiInfo> pois, int totalPoiNum, int totalPageNum) {
        this.error = error;
        this.pois = pois;
        this.totalPoiNum = totalPoiNum;
        this.totalPageNum = totalPageNum;
    }

    /** The places of the asked page, nearest first. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
