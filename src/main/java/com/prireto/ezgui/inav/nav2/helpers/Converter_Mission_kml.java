/*
 * Builds a KML mission file from a mission's waypoints by stitching raw text templates around
 * generated coordinates and placemarks, and can pack a KML and a companion file into a KMZ
 * archive. DoWork loads the start, mid and end templates and fills their #NAME#, #ALTMODE# and
 * #PATH# slots. It writes the path coordinates straight to the output while collecting one
 * placemark per waypoint in a string, then inserts those placemarks into a fourth template. The
 * first waypoint's altitude-correction flag picks the path's altitude mode, and each waypoint's
 * own flag picks how its height is computed. Any failure while loading or writing is caught and
 * returned as null.
 */
package com.prireto.ezgui.inav.nav2.helpers;

import android.content.Context;

import com.daldarel.multiwii.helpers.Folders;
import com.daldarel.multiwii.shared.Log;
import com.daldarel.multiwii.shared.nav.Waypoint;
import com.prireto.ezgui.inav.R;
import com.prireto.ezgui.inav.nav2.mission.MissionHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;

public class Converter_Mission_kml {
  private final Context context;

  public Converter_Mission_kml(Context context) {
    this.context = context;
  }

  /**
   * Returns the text of a raw resource, or null if opening or reading throws. The buffer is sized
   * from available() and filled by a single read call, and the bytes are decoded with the platform
   * default charset.
   */
  public static String LoadFileToString(Context context, int RawFileID) {
    try (InputStream is = context.getResources().openRawResource(RawFileID)) {

      int size = is.available();

      // Read the entire asset into a local byte buffer.
      byte[] buffer = new byte[size];
      is.read(buffer);

      // Convert the buffer into a string.
      String text = new String(buffer);

      return text;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the path of temp.kml in the missions folder, overwriting any earlier one. It returns
   * null if anything throws, including a template that failed to load or an empty waypoint list
   * reaching get(0).
   */
  public String DoWork(MissionHandler mH) {
    try {
      String start = LoadFileToString(context, R.raw.start3_mission_kml);
      String mid = LoadFileToString(context, R.raw.mid3_mission_kml);
      // The mid template is split at its #PATH# marker: part 0 goes before the coordinate list and
      // part 1 after it. Without the marker, mid_parts[1] throws and the method returns null.
      String[] mid_parts = mid.split("#PATH#");
      String end = LoadFileToString(context, R.raw.end3_mission_kml);

      String outlFile = Folders.FULL_PATH_TO_MISSIONS_KML_FOLDER + "/temp.kml";// force write with kml as extension

      BufferedWriter bw = new BufferedWriter(new FileWriter(outlFile));
      // write header
      bw.write(start.replace("#NAME#", new File(outlFile).getName()));

      // The altitude mode for the whole path comes from the first waypoint only, while each
      // placemark below uses its own waypoint's flag.
      if (mH.getMission().getWaypoints().get(0).isAltitudeCorrection())
        bw.write(mid_parts[0].replace("#ALTMODE#", "absolute"));
      else
        bw.write(mid_parts[0].replace("#ALTMODE#", "relativeToGround"));

      long time = System.currentTimeMillis();

      String WPS_KML = "";
      mH.getMission().getWaypoints().get(0).getElevation();
      // Each waypoint adds a "lon,lat,alt " triple to the path and a Placemark to WPS_KML. With
      // altitude correction, the height is the mission reference altitude in metres plus the
      // waypoint altitude converted from centimetres: a reference of 120 with 2500 cm gives 145.0,
      // absolute. Otherwise 2500 cm gives 25.0, relative to ground.
      for (Waypoint m : mH.getMission().getWaypoints()) {
        if (m.isAltitudeCorrection()) {
          bw.write(String.valueOf(m.getLatLng().longitude) + "," + String.valueOf(m.getLatLng().latitude) +
              "," + String.valueOf(mH.getMission().getReferenceAltitude_m() + (m.getAlt_cm() / 100.0f)) + " ");

          WPS_KML += "<Placemark>" + "<name>" +
              String.valueOf(m.getNumber()) + " "
              + m.getActionToString() +
              "</name>" + "<Point>" + "<altitudeMode>absolute</altitudeMode>" + "<coordinates>" + String.valueOf(m.getLatLng().longitude) + "," + String.valueOf(m.getLatLng().latitude) +
              "," + String.valueOf(mH.getMission().getReferenceAltitude_m() + (m.getAlt_cm() / 100.0f)) + "</coordinates>" + "</Point>" + "</Placemark>";
        } else {
          bw.write(String.valueOf(m.getLatLng().longitude) + "," + String.valueOf(m.getLatLng().latitude) +
              "," + String.valueOf(m.getAlt_cm() / 100.0f) + " ");

          WPS_KML += "<Placemark>" + "<name>" +
              String.valueOf(m.getNumber()) + " "
              + m.getActionToString() +
              "</name>" + "<Point>" + "<altitudeMode>relativeToGround</altitudeMode>" + "<coordinates>" + String.valueOf(m.getLatLng().longitude) + "," + String.valueOf(m.getLatLng().latitude) +
              "," + String.valueOf(m.getAlt_cm() / 100.0f) + "</coordinates>" + "</Point>" + "</Placemark>";

        }
      }
      // The order is the closing part of the path template, then the placemark template with
      // ####POINTS#### replaced by all collected placemarks, then the end template. This gives the
      // document the shape the templates define.
      bw.write(mid_parts[1]);
      String mid1 = LoadFileToString(context, R.raw.mid31_mission_kml);

      mid1 = mid1.replace("####POINTS####", WPS_KML);
      bw.write(mid1);

      bw.write(end);

      // Closing flushes the buffered writer, so the file is complete before its path is returned.
      bw.close();
      Log.d("aaa", "Done in " + String.valueOf(System.currentTimeMillis() - time));
      return outlFile;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Writes a .kmz made by replacing every "kml" in the whole path with "kmz", so a folder name
   * containing it changes too. The archive holds two entries: the input file and the file whose
   * name swaps ".kml" for "gx.kml", e.g. temp.kml and tempgx.kml. Both are copied in 1024-byte
   * chunks, and IOExceptions are only printed.
   */
  void ToKMZ(String inlFile) {
    byte[] buffer = new byte[1024];

    try {

      FileOutputStream fos = new FileOutputStream(inlFile.replace("kml", "kmz"));
      ZipOutputStream zos = new ZipOutputStream(fos);
      ZipEntry ze = new ZipEntry(new File(inlFile).getName());
      zos.putNextEntry(ze);

      FileInputStream in = new FileInputStream(inlFile);
      int len;
      while ((len = in.read(buffer)) > 0) {
        zos.write(buffer, 0, len);
      }
      in.close();

      ze = new ZipEntry(new File(inlFile.replace(".kml", "gx.kml")).getName());
      zos.putNextEntry(ze);

      in = new FileInputStream(inlFile.replace(".kml", "gx.kml"));
      while ((len = in.read(buffer)) > 0) {
        zos.write(buffer, 0, len);
      }
      in.close();

      zos.closeEntry();
      //remember close it
      zos.close();

      System.out.println("Done");
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Collects the current element's attributes into a name-to-value map and logs each pair.
   * XmlPullParser returns -1 from getAttributeCount when not on a start tag, and that case is
   * turned into an exception.
   */
  private Map<String, String> getAttributes(XmlPullParser parser) throws Exception {
    final int attributesCount = parser.getAttributeCount();
    if (attributesCount == -1) throw new Exception("Required entity attributes missing");
    final String entityName = parser.getName();
    Log.d("xml", "Attributes for [" + entityName + "]");
    final Map<String, String> attributes = new HashMap<String, String>(attributesCount);
    for (int i = 0; i < attributesCount; i++) {
      Log.d("xml", "\t[" + parser.getAttributeName(i) + "]=[" + parser.getAttributeValue(i) + "]");
      attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
    }
    return attributes;
  }



}
