/*
 * Keeps the app's storage layout under the external storage root and offers small file helpers
 * around it. Each path field is built by concatenation from the one above it when the class loads,
 * and CreateFolders makes every one of those folders on disk. GenerateFileNameWithDateAndTime
 * supplies timestamp-based names for new files, and deleteFilesInFolder clears files of one
 * extension from a folder.
 */
package com.daldarel.multiwii.helpers;

import android.os.Environment;

import com.daldarel.multiwii.shared.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Folders {

        public static String FOLDER_ON_SDCARD = "EZ-GUI";

        public static String LOGS_EXTENSION = "el2";
        public static String LOGS_BLACKBOX_EXTENSION = "TXT";
        public static String MISSION_EXTENSION = "mission";

        /**
         * These strings are computed once, when the class loads. Later assigning FOLDER_ON_SDCARD
         * or FULL_PATH_TO_MAIN_FOLDER does not update the paths derived from them.
         */
        public static String FULL_PATH_TO_MAIN_FOLDER = Environment.getExternalStorageDirectory() + "/"+FOLDER_ON_SDCARD;
        public static String FULL_PATH_TO_LOGS_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/logs";
        public static String FULL_PATH_TO_MISSIONS_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/missions";
        public static String FULL_PATH_TO_MISSIONS_KML_FOLDER = FULL_PATH_TO_MISSIONS_FOLDER + "/kml";
        public static String FULL_PATH_TO_TEMP_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/temp";
        public static String FULL_PATH_TO_MWI_AUX_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/mwi_aux";
        public static String FULL_PATH_TO_DATA_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/data";
        public static String FULL_PATH_TO_CONVERTED_LOGS_FILES = FULL_PATH_TO_MAIN_FOLDER + "/converted_logs";
        public static String FULL_PATH_TO_LOGS_BLACKBOX = FULL_PATH_TO_MAIN_FOLDER + "/blackbox_logs";
        public static String FULL_PATH_TO_MODELS_CONFIG = FULL_PATH_TO_DATA_FOLDER + "/models";
        public static String FULL_PATH_TO_MSP_LTM_LOGS = FULL_PATH_TO_MAIN_FOLDER + "/raw_logs";
        public static String FULL_PATH_TO_DUMPS_FOLDER = FULL_PATH_TO_MAIN_FOLDER + "/dumps";


    /**
     * Order is not significant, because createFolder uses mkdirs, which also creates missing
     * parents. For example, the kml folder would be created even if the missions folder did not
     * yet exist.
     */
    public static void CreateFolders(){
        createFolder(FULL_PATH_TO_LOGS_FOLDER);
        createFolder(FULL_PATH_TO_MISSIONS_FOLDER);
        createFolder(FULL_PATH_TO_MISSIONS_KML_FOLDER);
        createFolder(FULL_PATH_TO_MWI_AUX_FOLDER);
        createFolder(FULL_PATH_TO_TEMP_FOLDER);
        createFolder(FULL_PATH_TO_DATA_FOLDER);
        createFolder(FULL_PATH_TO_CONVERTED_LOGS_FILES);
        createFolder(FULL_PATH_TO_LOGS_BLACKBOX);
        createFolder(FULL_PATH_TO_MODELS_CONFIG);
        createFolder(FULL_PATH_TO_MSP_LTM_LOGS);
        createFolder(FULL_PATH_TO_DUMPS_FOLDER);
    }

    public static String GenerateFileNameWithDateAndTime(){
        // The pattern uses hyphens in the time part instead of colons, so the result can be used
        // in file names. It is formatted in the device's default locale and time zone.
        String pattern = "yyyy-MM-dd HH-mm-ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    public static void createFolder(String path){

        File folder = new File(path);
        // An existing path is left alone. The boolean result of mkdirs is ignored, so a failure to
        // create the folder goes unreported.
        if(!folder.exists()){
            folder.mkdirs();
        }
    }

    /**
     * Only regular files directly inside the folder whose name ends with extension are deleted.
     * Subfolders are not entered. No dot is added, so callers pass values such as LOGS_EXTENSION.
     * A path that is not a directory does nothing.
     */
    public static void deleteFilesInFolder(String path,String extension){

        File folder = new File(path);
        boolean isDir = folder.isDirectory();
        Log.d("aaa",String.valueOf(isDir));

        if (isDir) {

            // listFiles returns null on an I/O error, so it is checked before iterating.
            if(folder.listFiles() != null){

                for (File f : folder.listFiles()) {
                    if (f.isFile()) {
                        Log.d("aaa", f.getName());
                        if(f.getName().endsWith(extension)){ // delete
                            Log.d("aaa", f.getAbsolutePath());
                            f.delete();
                        }
                    }
                }
            }
        }
    }

}
