/*
 * Static utilities shared across the app's screens. They cover unit conversion (dp and px), themed
 * and plain alert dialogs, opening web pages, forcing the UI language, and package and version
 * lookups. They also cover ad visibility, spinner filling and Play Services checks. A group of
 * them reads numeric limits from a view's tag into TextFieldProperties. The rest are integer
 * helpers: bit tests and sets, digit counting, number concatenation and linear range mapping. The
 * methods hold no state and do not depend on each other, except ConcatInt, which uses
 * numberOfDigits.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IdRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.shared.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Locale;

public class Functions {

    /**
     * Holds the limits parsed from a view tag by GetTextFieldProperties: the minimum, maximum,
     * step, number of decimals and an optional name. The name is never null; it defaults to an
     * empty string.
     */
    public static class TextFieldProperties {

        public float min_t;
        public float max_t;
        public float step_t;
        public int precision_t;
        public String name = "";
    }

    public static boolean isInternetConnectionAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no active network gives null, which yields false. A network that is still
        // connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the Android baseline density. For example, densityDpi 320 gives a factor of
        // 2, so 10 dp becomes 20 px. convertPixelsToDp divides by the same factor.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Use metrics.xdpi and metrics.ydpi for exact value
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * This and the two overloads below build dialogs with the app's dialog style. They are not
     * cancelable, so back or an outside touch will not close them; the user must press a button.
     * This overload also sets an icon.
     */
    public static void ShowStylizedAlertDialog(Context context, int icon_res, String title, String message, String b_text, DialogInterface.OnClickListener b_listener ){

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(b_text, b_listener);

        builder.setCancelable(false);

        builder.setIcon(icon_res);

        builder.show();
    }

    /**
     * Two-button variant. Each listener runs on its own button.
     */
    public static void ShowStylizedAlertDialog(Context context, String title, String message, String b_pos_text, String b_neg_text, DialogInterface.OnClickListener b_pos_listener, DialogInterface.OnClickListener b_neg_listener ){

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(b_pos_text, b_pos_listener);
        builder.setNegativeButton(b_neg_text, b_neg_listener);

        builder.setCancelable(false);

        builder.show();
    }

    public static void ShowStylizedAlertDialog(Context context, String title, String message, String b_text, DialogInterface.OnClickListener b_listener ){

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(b_text, b_listener);

        builder.setCancelable(false);
        builder.show();
    }

    public static void OpenWEBPageInfoFromViewTAG(Context context, View v){

        // The view's tag must be set and its string must be a URL. The NEW_TASK flag allows
        // starting the viewer from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(v.getTag().toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return;
    }

    /**
     * Same as the tag-based variant, but the URL string is passed directly.
     */
    public static void OpenWEBPage(Context context, String VAL){

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(VAL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return;
    }


    public static void forceLanguage(Context loc,String arg) {

        // arg is a language code passed straight to Locale. The JVM default locale and the
        // context's resource configuration are both changed, so strings loaded afterwards use that
        // language.
        Locale locale = new Locale(arg);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // setLocale exists from API 17; older devices get the public locale field instead.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        loc.getResources().updateConfiguration(config,
                loc.getResources().getDisplayMetrics());
    }

    public static String getAppVersionString(Context loc){
        try {
            // Builds "v" + versionName + "." + versionCode. For example, versionName "1.2" with
            // versionCode 35 gives "v1.2.35". If the package cannot be found, the method returns
            // null.
            return String.format("v%s.%s",
                    loc.getPackageManager().getPackageInfo(loc.getPackageName(), 0).versionName,
                    String.valueOf(loc.getPackageManager().getPackageInfo(loc.getPackageName(), 0).versionCode)
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadAds(boolean no_ads, View V){

        AdView mAdView = (AdView) V;

        // A null view is ignored. The cast itself also accepts null, so this check comes after it.
        if(mAdView == null) return;

        // When ads are shown, a new request is loaded and the view made visible. Otherwise the
        // view is hidden with GONE, so it takes no layout space, and it is disabled.
        if(!no_ads) {

            mAdView.loadAd(new AdRequest.Builder().build());

            mAdView.setVisibility(View.VISIBLE);
        }
        else{
            mAdView.setVisibility(View.GONE);
            mAdView.setEnabled(false);
        }

    }

    public static boolean IsETEmpty(EditText ET){
        // A null field is reported as not empty.
        if(ET == null) return false;

        return ET.getText().toString().isEmpty();
    }

    /**
     * Unlike ShowStylizedAlertDialog, this uses the default dialog theme and can be cancelled. Its
     * OK button has no listener and only closes the dialog.
     */
    public static void showOkDialogWithText(Context context, String text){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        builder
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The tag must hold at least four values separated by semicolons: min;max;step;precision, with
     * an optional fifth name. For example, "0;100;0.5;1;Gain" gives min 0, max 100, step 0.5,
     * precision 1 and name "Gain". Fewer than four parts throws ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException. A view without a tag returns null.
     */
    public static TextFieldProperties GetTextFieldProperties(Activity activity , @IdRes int resource){
        TextView textView = (TextView) activity.findViewById(resource);
        if(!(textView.getTag() == null)){
            String[] sp = textView.getTag().toString().split(";");
            TextFieldProperties textFieldProperties = new TextFieldProperties();
            textFieldProperties.min_t = Float.parseFloat(sp[0]);
            textFieldProperties.max_t = Float.parseFloat(sp[1]);
            textFieldProperties.step_t = Float.parseFloat(sp[2]);
            textFieldProperties.precision_t = Integer.parseInt(sp[3]);

            textFieldProperties.name = "";

            // 4th field for EditText name
            if(sp.length > 4)
                textFieldProperties.name = sp[4];

            return textFieldProperties;

        }
        else return null;
    }

    /**
     * Same parsing as the Activity overload, but the view is looked up inside a parent View.
     */
    public static TextFieldProperties GetTextFieldProperties(View activity , @IdRes int resource){
        TextView textView = (TextView) activity.findViewById(resource);
        if(!(textView.getTag() == null)){
            String[] sp = textView.getTag().toString().split(";");
            TextFieldProperties textFieldProperties = new TextFieldProperties();
            textFieldProperties.min_t = Float.parseFloat(sp[0]);
            textFieldProperties.max_t = Float.parseFloat(sp[1]);
            textFieldProperties.step_t = Float.parseFloat(sp[2]);
            textFieldProperties.precision_t = Integer.parseInt(sp[3]);

            textFieldProperties.name = "";

            // 4th field for EditText name
            if(sp.length > 4)
                textFieldProperties.name = sp[4];

            return textFieldProperties;
        }
        else return null;
    }

    /**
     * Same parsing, applied to a TextView already in hand. The view itself must not be null.
     */
    public static TextFieldProperties GetTextFieldProperties(TextView textView){
        if(!(textView.getTag() == null)){
            String[] sp = textView.getTag().toString().split(";");
            TextFieldProperties textFieldProperties = new TextFieldProperties();
            textFieldProperties.min_t = Float.parseFloat(sp[0]);
            textFieldProperties.max_t = Float.parseFloat(sp[1]);
            textFieldProperties.step_t = Float.parseFloat(sp[2]);
            textFieldProperties.precision_t = Integer.parseInt(sp[3]);

            textFieldProperties.name = "";

            // 4th field for EditText name
            if(sp.length > 4)
                textFieldProperties.name = sp[4];

            return textFieldProperties;

        }
        else return null;
    }


    public static boolean checkGooglePlayServicesAvailability(Activity activity){

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // If the error can be fixed by the user, Play Services shows its own dialog, with 9000 as
        // the request code. Any result other than SUCCESS returns false, whether or not a dialog
        // was shown.
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if(result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            }
            return false;
        }
        // all ok
        return true;
    }

    public static String FormatFloat(float _val,int _precission){
        // The format string is built at run time. For example, precision 2 gives "%.2f", so
        // 3.14159 becomes "3.14". The default locale decides the decimal separator, which may be a
        // comma.
        return String.format(Locale.getDefault(),"%." + String.valueOf(_precission) + "f",_val);
    }

    /**
     * True only when every bit of mask is set in n. For example, n=7 with mask=5 gives true, and
     * n=4 with mask=5 gives false.
     */
    @Deprecated
    public static boolean BitCheck(int n, int mask) { return (n & mask) == mask; }

    /**
     * Valid for positions 0 to 31. For example, n=5 at position 2 gives true, and at position 1
     * gives false.
     */
    public static boolean BitCheckOnPosition(int n, int bit_position) { return (n & (1 << bit_position)) != 0; }

    public static String GetCPUArchitecture()
    {
        return System.getProperty("os.arch");
    }

    public static void PopulateSpinnerFromXML(Context context, Spinner spinner, int array_resource){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, array_resource, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static void PopulateSpinnerFromList(Context context, Spinner spinner, List<String> list){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Deprecated
    public static int SetBit(int n, int mask) { return n | mask; }

    /**
     * Sets or clears the single bit at position and leaves the others unchanged. For example, n=5
     * with position 1 set gives 7, and n=5 with position 0 cleared gives 4.
     */
    public static int BitSetOnPosition(int n, int position, boolean setOrClear) {

        if(setOrClear) // set
            return n | (1 << position);
        else           // clear
            return n & ~(1 << position);
    }

    @Deprecated
    public static void SetAnimation(Activity activity){
    }

    /**
     * Each element is unboxed, so a null entry throws NullPointerException.
     */
    public static int[] List_integer_to_int_array(List<Integer> integerList) {

        int[] c = new int[integerList.size()];
        for (int i=0;i<integerList.size();i++) {
            c[i] = integerList.get(i);
        }

        return c;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int GetAPKVersion(Context context,String packageName){

        PackageInfo pInfo ;

        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("EZ-GUI","GetAPKVersion: package not found: " + e.getMessage());
        }

        return -1;


    }

    /**
     * uri is a package name. The method returns true only if the package manager finds that
     * package.
     */
    public static boolean appInstalledOrNot(Context ctx, String uri) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * For example, ("P", 5) gives "P=5\r\n", one CRLF-terminated line.
     */
    public static String displayValue(String name,int value){
        return name+"="+String.valueOf(value)+"\r\n";
    }

    /**
     * Finds the decimal digit count by comparing against powers of ten in a binary search, using
     * at most five comparisons. For example, 12345 is at least 10000, below 1e12, below 1e8, below
     * 1e6 and below 1e5, so it returns 5. Any value below 10, including every negative value and
     * zero, returns 1.
     */
    public static int numberOfDigits(long n) {
        if (n < 10000L) {
            if (n < 100L) {
                if (n < 10L) {
                    return 1;
                }

                // n is a 2-digit number
                return 2;
            } else {
                if (n < 1000L) {
                    return 3;
                }

                // n is a 4-digit number
                return 4;
            }


        } else if (n < 1000000000000L) {
            if (n < 100000000L) {
                if (n < 1000000L) {
                    if (n < 100000L) {
                        // 5-digit
                        return 5;
                    }
                    // 6-digit
                    return 6;
                } else {
                   if (n < 10000000L) {
                       // 7-digit
                       return 7;
                   }
                   // 8-digit
                    return 8;
                }
            } else {
                if (n < 10000000000L) {
                    if (n < 1000000000L) {
                        // 9-digit
                        return 9;
                    }
                    // 10-digit
                    return 10;
                } else {
                    if (n < 100000000000L) {
                        // 11-digit
                        return 11;
                    }
                    // 12-digit
                    return 12;
                }
            }

        } else {
            if (n < 10000000000000000L) {
                if (n < 100000000000000L) {
                    if (n < 10000000000000L) {
                        // 13-digit
                        return 13;
                    }
                    // 14-digit
                    return 14;
                } else {
                    if (n < 1000000000000000L) {
                        // 15-digit
                        return 15;
                    }
                    // 16-digit
                    return 16;
                }
            } else {
                if (n < 1000000000000000000L) {
                    if (n < 100000000000000000L) {
                        // 17-digit
                        return 17;
                    }
                    // 18-digit
                    return 18;
                } else {
                    // 19-digit
                    return 19;
                }
            }

        }
    }

    public static long ConcatInt(int firstNumber, int secondNumber) {

        // Shifts firstNumber left by as many decimal places as secondNumber has digits, then
        // appends secondNumber. For example, (12, 345) gives 12 * 1000 + 345 = 12345.
        double p = Math.pow(10, numberOfDigits(secondNumber));
        // The sum goes through an int cast before it is widened to the long return type, so
        // results are limited to the int range.
        int result = (int) (firstNumber * p + secondNumber);

        return result;
    }

    // THIS METHOD MUST SUPPORT NEGATIVE VALUES ()
    public static int map(int x, int in_min, int in_max, int out_min, int out_max) {
        // Linear rescale from [in_min, in_max] to [out_min, out_max]. For example, map(-50, -100,
        // 100, 0, 1000) = 50 * 1000 / 200 + 0 = 250. Multiplying before dividing keeps precision,
        // but integer division truncates toward zero: map(1, 0, 3, 0, 10) gives 3. in_max equal to
        // in_min throws ArithmeticException, and the product must fit in an int.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    public static float map(float x, float in_min, float in_max, float out_min, float out_max) {
        // Float version of the same formula. Equal input bounds give Infinity or NaN instead of an
        // exception.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }
}
