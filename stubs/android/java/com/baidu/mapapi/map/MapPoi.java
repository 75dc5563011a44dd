/* Stand-in for the Baidu map SDK's MapPoi, the type of OnMapClickListener.onMapPoiClick's argument. The stand-in
 * map shows no points of interest, so it never makes one. */
package com.baidu.mapapi.map;

public class MapPoi {
}
