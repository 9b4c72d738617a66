/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: a type named by MKSearchListener; never
 * produced here.
 */
package com.baidu.mapapi;

/** Result type of a route/POI search. This stand-in offers no such searches, so none is ever made. */
public class MKWalkingRouteResult {
}
