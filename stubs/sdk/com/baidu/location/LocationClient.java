/*
 * Stand-in for Baidu's location client (com.baidu.location.LocationClient). The app only declares a
 * field of this type; locating goes through com.baidu.location.service.LocationService.
 */
package com.baidu.location;

public class LocationClient {
}
