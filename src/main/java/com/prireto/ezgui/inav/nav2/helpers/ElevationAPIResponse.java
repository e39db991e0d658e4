package com.prireto.ezgui.inav.nav2.helpers;

import java.util.List;

/**
 * The elevation API's JSON reply: one result per requested location, in request order.
 */
public class ElevationAPIResponse {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private double elevation;

        public double getElevation() {
            return elevation;
        }
    }
}
