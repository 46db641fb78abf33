/*
 * Stand-in for the AMap SDK's walking route result (the app asks for no walking routes).
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
