// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.networking.services;

public class MappingService {
    public enum AirMapMapTheme {Standard, Dark, Light, Satellite}

    public enum AirMapLayerType {
        TFRS, Wildfires, HazardAreas, AerialRecreationalAreas, Prohibited, Restricted, NationalParks, NOAA,
        Schools, Hospitals, Heliports, PowerPlants, AirportsCommercial, AirportsCommercialPrivate,
        AirportsRecreational, AirportsRecreationalPrivate, ClassB, ClassC, ClassD, ClassE
    }
}
