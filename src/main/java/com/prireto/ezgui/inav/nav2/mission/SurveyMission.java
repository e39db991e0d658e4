package com.prireto.ezgui.inav.nav2.mission;

import com.daldarel.multiwii.shared.nav.Waypoint;
import com.daldarel.multiwii.shared.nav.WaypointAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains code to generate a survey waypoint grid for a given polygon.
 * <p/>
 * At the extreme vertices of the polygon, thin but long rectangles are placed; their crossings give the
 * extent of the grid and the start and end points of the first grid row.
 * <p/>
 * More grid rows are generated at regular intervals, and each row is trimmed to the outermost
 * interception points with the polygon sides.
 * <p/>
 * The rows form the flight path.
 */
public class SurveyMission {

    // a geographic vector...
    public static class Vec {
        /**
         * x holds latitude and y longitude, as filled in by generateSurvey. Fields are public and
         * mutable; row reversal swaps them in place.
         */
        public double x, y;

        public Vec(double in_x, double in_y) {
            x = in_x;
            y = in_y;
        }
    }

    // a grid row can be described by a start and end point
    public class Row {
        public Vec start = new Vec(0, 0);
        public Vec end = new Vec(0, 0);

        public Row(Vec in_start, Vec in_end) {
            start = in_start;
            end = in_end;
        }
    }

    // line intercept with start = 0 and end = 1, get fraction for that point.
    private class LineCross {
        /**
         * Fraction along the first segment passed to linesCross: 0 at its start, 1 at its end.
         */
        double frac;
        Vec point = new Vec(0, 0);

        public LineCross(double in_frac, Vec in_point) {
            frac = in_frac;
            point = in_point;
        }

    }

    public static class SurveyParameters {
        public double getMetersPerLat() {
            return metersPerLat;
        }

        public void setMetersPerLat(double metersPerLat) {
            this.metersPerLat = metersPerLat;
        }

        /**
         * Meters per degree. The row separation is divided by a blend of these two values to turn
         * meters into degrees.
         */
        private double metersPerLat = 111111;

        public double getMetersPerLng() {
            return metersPerLng;
        }

        public void setMetersPerLng(double metersPerLng) {
            this.metersPerLng = metersPerLng;
        }

        private double metersPerLng = 111111;

        public double getAngle() {
            return angle;
        }

        public double getSeparation() {
            return separation;
        }

        public int getTurn() {
            return turn;
        }

        public int getAltitude_cm() {
            return altitude_cm;
        }

        public int getSpeed_cm_s() {
            return speed_cm_s;
        }

        private int altitude_cm;
        private int speed_cm_s;
        private double angle;
        private double separation;
        private Polygon polygon;
        private int turn;
        private boolean findBestEntryAngle = false;

        public void setAngle(double angle) {
            this.angle = angle;
        }

        public void setSeparation(double separation) {
            this.separation = separation;
        }

        public void setPolygon(Polygon polygon) {
            this.polygon = polygon;
        }

        public void setTurn(int turn) {
            this.turn = turn;
        }

        public void setAltitude_cm(int altitude_cm) {
            this.altitude_cm = altitude_cm;
        }

        public void setSpeed_cm_s(int speed_cm_s) {
            this.speed_cm_s = speed_cm_s;
        }

        public boolean isFindBestEntryAngle() {
            return findBestEntryAngle;
        }

        public void setFindBestEntryAngle(boolean findBestEntryAngle) {
            this.findBestEntryAngle = findBestEntryAngle;
        }
    }

    //////////////////////////////////
    // math functions

    private Vec perp(Vec v) {
        // Rotates 90 degrees counterclockwise, e.g. (1, 0) becomes (0, 1).
        return new Vec(-v.y, v.x);
    }

    private Vec negate(Vec v) {
        return new Vec(-v.x, -v.y);
    }

    private double dot(Vec v1, Vec v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    private boolean areVecsEqual(Vec v1, Vec v2) {
        return ((v1.x == v2.x) && (v1.y == v2.y));
    }

    private Vec add(Vec v1, Vec v2) {
        return new Vec(v1.x + v2.x, v1.y + v2.y);
    }

    private Vec sub(Vec v1, Vec v2) {
        return new Vec(v1.x - v2.x, v1.y - v2.y);
    }

    private Vec scale(Vec v, double s) {
        return new Vec(v.x * s, v.y * s);
    }

    private double dist(Vec v1, Vec v2) {
        double x = v1.x - v2.x;
        double y = v1.y - v2.y;
        return Math.sqrt(x * x + y * y);
    }

    private Vec midpoint(Vec v1, Vec v2) {
        return new Vec(0.5 * (v1.x + v2.x), 0.5 * (v1.y + v2.y));
    }

    /**
     * A zero-length vector is returned as (0, 0) so the division below never runs with len 0.
     */
    private Vec normal(Vec v) {
        double len = Math.sqrt(v.x * v.x + v.y * v.y);
        if (len == 0)
            return new Vec(0, 0);
        else
            return scale(v, 1.0 / len);
    }

    // segments must actually cross, return fraction
    LineCross linesCross(Vec line1Start, Vec line1End, Vec line2Start, Vec line2End) {
        // only intersect if each line crosses the other, otherwise return null
        // lines sharing an end point are not considered crossing
        if (areVecsEqual(line1End, line2Start) || areVecsEqual(line1Start, line2Start))
            return null;
        if (areVecsEqual(line1End, line2End) || areVecsEqual(line1Start, line2End))
            return null;

        // check if line 2 crosses line 1 [using ProjStartlist start and end]
        Vec normal1 = perp(sub(line1End, line1Start));
        // Signed distances along line 1's normal. Line 2 is rejected only when both of its ends
        // are strictly on the same side. An end lying exactly on line 1 still counts as crossing.
        double line1ProjStart = dot(normal1, line1Start);
        double line1ProjCent = dot(normal1, line2Start);
        double line1ProjEnd = dot(normal1, line2End);

        // check if 2nd line crosses 1st
        if ((line1ProjCent > line1ProjStart) && (line1ProjEnd > line1ProjStart))
            return null;
        if ((line1ProjCent < line1ProjStart) && (line1ProjEnd < line1ProjStart))
            return null;

        // check if line 1 crosses line 2 [using ProjStartlist start and end]
        Vec normal2 = perp(sub(line2End, line2Start));
        double line2ProjStart = dot(normal2, line2Start);
        double line2ProjCent = dot(normal2, line1Start);
        double line2ProjEnd = dot(normal2, line1End);

        // check if 1st line crosses 2nd
        if ((line2ProjCent > line2ProjStart) && (line2ProjEnd > line2ProjStart))
            return null;
        if ((line2ProjCent < line2ProjStart) && (line2ProjEnd < line2ProjStart))
            return null;

        // calculate actual intersection

        // fraction along line1 [0..1]
        Vec l1 = sub(line1End, line1Start);
        // Linear interpolation of line 1's endpoints against line 2. With projections -2 at the
        // start, +2 at the end and 0 for line 2, frac is 0.5.
        double frac = (line2ProjStart - line2ProjCent) / (line2ProjEnd - line2ProjCent);
        return new LineCross(frac, add(line1Start, scale(l1, frac)));
    }

    // returns a list of row start and end pairs, given the parameters
    private List<Row> generateFlightPath(Vec polygon[], double metersPerLat, double metersPerLng, double in_angle, int in_turn, double in_separation) {
        // find spatial extents of polygon, using survey direction as reference
        // use vectors that are perpendicular / parallel to scan rows to identify scan segment containing the most extreme vertices
        double rads = in_angle * Math.PI / 180.0;
        // With x as latitude, angle 0 gives e = (0, 1), so rows run along longitude. Rows are
        // stepped along surv, which is perpendicular to e. Turn 1 makes rows advance to the
        // opposite side.
        Vec e = new Vec(Math.sin(rads), Math.cos(rads));
        Vec surv = perp(e);
        if (in_turn == 1)
            surv = negate(surv);

        // scan polygon vertices to identify closes and furthest edge
        double survMin = 0, survMax = 0, eMin = 0, eMax = 0;
        int survMinIdx = 0, survMaxIdx = 0, eMinIdx = 0, eMaxIdx = 0;
        // Record the extreme vertices along the row direction (e) and the stepping direction
        // (surv). With an empty polygon all indices stay 0, and the lookups of polygon[...] below
        // throw.
        for (int vertex = 0; vertex < polygon.length; vertex++) {
            Vec v = polygon[vertex];
            double surv_val = dot(v, surv);
            double e_val = dot(v, e);
            if (vertex == 0) {
                survMin = surv_val;
                survMax = survMin;
                eMin = e_val;
                eMax = eMin;
                survMinIdx = 0;
                survMaxIdx = 0;
                eMinIdx = 0;
                eMaxIdx = 0;
            } else {
                if (surv_val < survMin) {
                    survMin = surv_val;
                    survMinIdx = vertex;
                }
                if (surv_val > survMax) {
                    survMax = surv_val;
                    survMaxIdx = vertex;
                }
                if (e_val < eMin) {
                    eMin = e_val;
                    eMinIdx = vertex;
                }
                if (e_val > eMax) {
                    eMax = e_val;
                    eMaxIdx = vertex;
                }

            }
        }

        // fold the angle into the range 0..90
        if (in_angle > 180)
            in_angle = 360 - in_angle;

        if (in_angle > 90)
            in_angle = 180 - in_angle;
        //Scale the separation with the angle: rows are stepped along latitude at 0 and along
        //longitude at 90
        double separationAdjusted = in_separation / (metersPerLat + (in_angle / 90) * (metersPerLng - metersPerLat));

        // calculate 4 "corner rectangles" that straddle the polygon at its extreme vertices
        double seg_scale = 0.02; // half length of the corner rectangles
        Vec v0 = polygon[eMinIdx];
        Vec v1 = polygon[eMaxIdx];
        Vec v2 = polygon[survMinIdx];
        Vec v3 = polygon[survMaxIdx];
        Vec s00 = add(v0, scale(surv, -seg_scale));
        Vec s01 = add(v0, scale(surv, seg_scale));
        Vec s10 = add(v1, scale(surv, -seg_scale));
        Vec s11 = add(v1, scale(surv, seg_scale));
        Vec s20 = add(v2, scale(e, -seg_scale));
        Vec s21 = add(v2, scale(e, seg_scale));
        Vec s30 = add(v3, scale(e, -seg_scale));
        Vec s31 = add(v3, scale(e, seg_scale));

        // each scan row is extended by an arbitrary amount, to ensure it definitely crosses the polygon segments
        double eps = 0.0001;
        Vec scanStart0 = add(s00, scale(e, -eps)); // min...
        Vec scanStart1 = add(s01, scale(e, -eps));
        Vec scanEnd0 = add(s10, scale(e, eps)); // max...
        Vec scanEnd1 = add(s11, scale(e, eps));

        // calculate the scan row extents
        double half_sep = 0.5 * separationAdjusted;
        Vec extA = add(s20, scale(surv, half_sep));
        Vec extB = add(s21, scale(surv, half_sep));
        LineCross p00 = linesCross(scanStart0, scanStart1, extA, extB);
        LineCross p01 = linesCross(scanStart0, scanStart1, s30, s31);
        LineCross p10 = linesCross(scanEnd0, scanEnd1, s30, s31);
        LineCross p11 = linesCross(scanEnd0, scanEnd1, extA, extB);

        // If any corner crossing is missing, no grid is produced, and generateSurvey also returns
        // null.
        if ((p00 == null) || (p01 == null) || (p10 == null) || (p11 == null))
            return null;

        // calculate number of rows that we need to cover the area
        Vec scanP0 = p00.point; // start of the first row
        Vec scanP1 = p01.point; // far end of the scan extent in the survey direction
        Vec scanP2 = p10.point;
        Vec scanP3 = p11.point; // end of the first row

        double scanExtent = dist(scanP0, scanP1);
        Vec scanP0P1 = sub(scanP1, scanP0);
        // An extent of 0.001 with a separation of 0.00018 gives ceil(5.56) = 6 rows.
        double numScans = Math.ceil(scanExtent / separationAdjusted);

        // calculate start points - step through extent length
        List<Row> lines = new ArrayList<Row>();
        for (int l = 0; l < numScans; l++) {
            double scanEndp = l * separationAdjusted;
            Vec sta = add(scanP0, scale(surv, scanEndp));
            Vec end = add(scanP3, scale(surv, scanEndp));
            lines.add(new Row(sta, end));
        }

        // constrain the lines to the outer extent of the polygon
        for (int l = 0; l < lines.size(); l++) {
            Row line = lines.get(l);

            // Sentinels. Real fractions lie in 0..1, so any crossing replaces both.
            double nearest = 99999999;
            double farthest = -99999999;

            Vec near = null;
            Vec far = null;

            for (int i = 0; i < polygon.length; i++) {
                Vec p0 = polygon[i];
                // The modulo closes the polygon by joining the last vertex back to the first.
                Vec p1 = polygon[(i + 1) % polygon.length];

                // Only the outermost crossings are kept, so on a concave polygon a row spans
                // straight across any notch.
                LineCross cross = linesCross(line.start, line.end, p0, p1);
                if (cross == null)
                    continue;
                if (cross.frac < nearest) {
                    nearest = cross.frac;
                    near = cross.point;
                }
                if (cross.frac > farthest) {
                    farthest = cross.frac;
                    far = cross.point;
                }
            }
            line.start = near;
            line.end = far;

            // Reverse every second line
            if (l % 2 == 1) {
                double temp = line.start.x;
                line.start.x = line.end.x;
                line.end.x = temp;

                temp = line.start.y;
                line.start.y = line.end.y;
                line.end.y = temp;
            }
        }
        return lines;
    }

    // produces a set of waypoints
    public List<Waypoint> generateSurvey(SurveyParameters param) {

        // convert polygon to a usable form
        Vec poly[] = new Vec[param.polygon.getPoints().size()];
        for (int i = 0; i < poly.length; i++)
            poly[i] = new Vec(param.polygon.getPoints().get(i).latitude, param.polygon.getPoints().get(i).longitude);

        // generate the flight path
        List<Row> lines;

        if (param.isFindBestEntryAngle()) {
            // search for the angle that produces the fewest rows
            int bestAngle = 0;
            int bestLen = 1000;
            // Only whole-degree angles are tried, and a fractional param.angle is not used here.
            // The strict comparison keeps the lowest angle on ties. Angles producing 1000 or more
            // rows, or no grid, are never chosen.
            for (int thisAngle = 0; thisAngle < 360; thisAngle++) {
                List<Row> testSurvey = generateFlightPath(poly, param.metersPerLat, param.metersPerLng, thisAngle, param.turn, param.separation);
                if (testSurvey == null)
                    continue;
                if (testSurvey.size() < bestLen) {
                    bestLen = testSurvey.size();
                    bestAngle = thisAngle;
                }
            }
            // The best angle is recomputed because only its index was kept during the search.
            lines = generateFlightPath(poly, param.metersPerLat, param.metersPerLng, bestAngle, param.turn, param.separation);
        } else
            lines = generateFlightPath(poly, param.metersPerLat, param.metersPerLng, param.angle, param.turn, param.separation);

        if (lines == null)
            return null;

        // for each row in the flight path, make waypoints
        List<Waypoint> waypoints = new ArrayList<>();
        // Each row gives its start and then its end waypoint, so the list holds 2 × rows + 1
        // entries.
        for (Row r : lines) {
            waypoints.add(new Waypoint(0, WaypointAction.ACTION_WAYPOINT, new LatLng(r.start.x, r.start.y), param.altitude_cm, param.speed_cm_s, 0, 0));
            waypoints.add(new Waypoint(0, WaypointAction.ACTION_WAYPOINT, new LatLng(r.end.x, r.end.y), param.altitude_cm, param.speed_cm_s, 0, 0));
        }

        // add the jump statement
        LatLng pos = new LatLng(lines.get(lines.size() - 1).end.x, lines.get(lines.size() - 1).end.y);
        // The final entry sits at the last row's end with altitude and speed 0.
        waypoints.add(new Waypoint(0, WaypointAction.ACTION_RTH, pos, 0, 0, 0, 0));

        return waypoints;
    }

}
