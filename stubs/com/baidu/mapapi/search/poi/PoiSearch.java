// A plain stand-in for the Baidu map POI search service, for running the app here.
// It searches the small place list held here; a test replaces it with PoiSearch.setPois(list).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers nearby searches from a small place list kept in memory, not from Baidu's online place
 * search as the real SDK does. Places are kept when their name contains the keyword and they lie
 * within the radius by great-circle distance. They are sorted nearest first and cut to the first
 * page. The result reaches the listener later through the main looper. For example, a 1000 m
 * search from 30.52, 114.36 finds the library about 140 m away and the normal university about 1
 * km away, but not the others.
 */
public class PoiSearch {

    private static List<PoiInfo> sPois = defaultPois();

    /** The default places, around LocationClient's default position (30.52, 114.36). */
    private static List<PoiInfo> defaultPois() {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        pois.add(new PoiInfo("示例师范大学", "示例市学府路1号", "示例市", new LatLng(30.5290, 114.3600)));
        pois.add(new PoiInfo("示例理工大学", "示例市珞珈路8号", "示例市", new LatLng(30.5200, 114.3900)));
        pois.add(new PoiInfo("示例农业大学", "示例市狮子山街3号", "示例市", new LatLng(30.4800, 114.3600)));
        pois.add(new PoiInfo("示例外国语大学", "示例市远郊大道99号", "示例市", new LatLng(30.7000, 114.3600)));
        pois.add(new PoiInfo("示例市图书馆", "示例市中心路5号", "示例市", new LatLng(30.5210, 114.3610)));
        return pois;
    }

    /** Replaces the places every search looks in (null restores the default list). */
    public static synchronized void setPois(List<PoiInfo> pois) {
        sPois = pois != null ? new ArrayList<PoiInfo>(pois) : defaultPois();
    }

    private static synchronized List<PoiInfo> pois() {
        return new ArrayList<PoiInfo>(sPois);
    }

    static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Searches the places; the answer is delivered on the main looper, like a network answer. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final PoiResult result = search(option);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static PoiResult search(PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo poi : pois()) {
            if (poi.location == null) {
                continue;
            }
            boolean nameMatches = option.keyword == null || option.keyword.isEmpty()
                    || (poi.name != null && poi.name.contains(option.keyword));
            if (nameMatches && distanceMetres(centre, poi.location) <= option.radius) {
                found.add(poi);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distanceMetres(centre, a.location), distanceMetres(centre, b.location));
            }
        });

        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int total = found.size();
        int pages = (total + capacity - 1) / capacity;
        // The app asks for the first page only; it holds up to pageCapacity places.
        List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(0, Math.min(total, capacity)));
        SearchResult.ERRORNO error = page.isEmpty()
                ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        return new PoiResult(error, page, total, pages);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
