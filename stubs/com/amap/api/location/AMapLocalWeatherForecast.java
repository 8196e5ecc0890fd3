// Stand-in for the AMap location SDK (com.amap.api.location): weather forecast at the device location.
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
