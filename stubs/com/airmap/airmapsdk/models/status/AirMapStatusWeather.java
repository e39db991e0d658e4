// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
// No weather source is at hand here, so the status carries none.
package com.airmap.airmapsdk.models.status;

public class AirMapStatusWeather {
    private String condition;
    private double temperature, visibility, humidity, precipitation;
    private final Wind wind = new Wind();

    public String getCondition() {
        return condition;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getVisibility() {
        return visibility;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public Wind getWind() {
        return wind;
    }

    public static class Wind {
        private double speed, gusting;

        public double getSpeed() {
            return speed;
        }

        public double getGusting() {
            return gusting;
        }
    }
}
