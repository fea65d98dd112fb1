/*
 * Typed access to a weather station's readings: each getter scans the handler's units for the
 * first body of its class. The match goes by type rather than tag, so if a device reports two
 * units of one type, only the first is exposed.
 */
package com.melsatra.iot.products.handler;

import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;

/**
 * Weather station (serial prefix 2001): PM2.5, CO2, temperature, humidity and air pressure.
 */
public class WeatherStationHandler extends ProductHandler {

    public PM25Body getPM25() {
        return getBody(PM25Body.class);
    }

    public CO2Body getCO2() {
        return getBody(CO2Body.class);
    }

    public TemperatureBody getTemperature() {
        return getBody(TemperatureBody.class);
    }

    public HumidityBody getHumidity() {
        return getBody(HumidityBody.class);
    }

    public AtmBody getAtm() {
        return getBody(AtmBody.class);
    }
}
