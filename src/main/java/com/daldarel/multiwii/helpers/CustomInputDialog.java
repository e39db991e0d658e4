/*
 * Shows a modal number-entry popup for an EditText whose tag holds semicolon-separated settings:
 * min, max, step and decimal places, optionally followed by slash-separated spinner labels,
 * matching preset values and a caption. The popup's own box starts with the field's text. The
 * minus and plus buttons step that value within min and max and reformat it, and the spinner, when
 * present, writes a preset into the box. Only OK copies the edited value back to the original
 * field, clamping it when there is no spinner; Cancel leaves the field unchanged.
 */
package com.daldarel.multiwii.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.shared.Log;

import java.text.NumberFormat;

public class CustomInputDialog {

    /**
     * TextViewObject must be an EditText with a non-null tag, since it is cast and its tag is
     * split; fewer than four fields or a non-numeric one throws before any dialog is built. For
     * example, the tag "0;100;0.5;1" gives min 0, max 100, step 0.5 and one decimal place.
     */
    public static void ShowCustomDialogOnClick(final View TextViewObject, final Context context) {
        final String[] values = TextViewObject.getTag().toString().split(";");
        for (String C : values) {
            Log.d("EZ-GUI", C);
        }   //for logging
        final float min = Float.parseFloat(values[0]);
        final float max = Float.parseFloat(values[1]);
        final float step = Float.parseFloat(values[2]);
        final int precision = Integer.parseInt(values[3]);
        // Exactly precision fraction digits and no grouping, so 5 with precision 1 becomes "5.0",
        // and 1234.56 becomes "1234.6" rather than "1,234.6"; the decimal separator follows the
        // default locale.
        final NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(precision);
        formatter.setMaximumFractionDigits(precision);
        formatter.setGroupingUsed(false);

        final View customPopup = LayoutInflater.from(context).inflate(R.layout.custom_input_dialog, null);
        AlertDialog.Builder customPopupBuilder = new AlertDialog.Builder(context);
        customPopupBuilder.setView(customPopup);

        final EditText ETValue = ((EditText) customPopup.findViewById(R.id.editTextCustomDialog));
        ETValue.setText(String.valueOf(((EditText) TextViewObject).getText()));
        // Kept so that OK can put the original text back if the user empties the box.
        final String OldValue= String.valueOf(((EditText) TextViewObject).getText());
        Button customPopupButtonMinus = (Button) customPopup.findViewById(R.id.buttonCustomDialogMinus);
        Button customPopupButtonPlus = (Button) customPopup.findViewById(R.id.buttonCustomDialogPlus);
        TextView customPopupTextViewInfo = (TextView) customPopup.findViewById(R.id.textViewCustomDialogInfo);
        // A spinner tag needs at least seven fields: index 4 holds the labels, index 5 the values
        // at the same positions, and index 6 either a caption or the word "override".
        if (values.length > 4) {//we have spinner
            final String[] valuesSpinner = values[4].split("/");
            final String[] valuesSpinnerOverride = values[5].split("/");
            Spinner CustomSpinner = ((Spinner) customPopup.findViewById(R.id.spinnerCustomInputDialog));
            CustomSpinner.setVisibility(View.VISIBLE);
            customPopup.findViewById(R.id.TextViewCustomInputDialogInfoSpinner).setVisibility(View.VISIBLE);
            ArrayAdapter<String> StringArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuesSpinner);

            CustomSpinner.setAdapter(StringArrayAdapter);
            int spinnerItemToSelect = -1; // stays -1 when the current value matches no spinner item
            // The search runs from the end, so when preset values repeat, the last matching
            // position is selected.
            for (int a = valuesSpinnerOverride.length - 1; a >= 0; a--) {
                if (ETValue.getText().toString().equals(valuesSpinnerOverride[a])) {
                    spinnerItemToSelect = a;
                    break;
                }
            }
            CustomSpinner.setSelection(spinnerItemToSelect, true);
            try {

                // A value strictly between min and max counts as a free entry and selects the
                // first item instead of a matching preset; a value equal to min or max keeps the
                // match found above. A parse failure, such as an empty box, is logged and the
                // earlier selection stays.
                if (((Float.parseFloat(ETValue.getText().toString().replace(",", ".")) < max) && (Float.parseFloat(ETValue.getText().toString().replace(",", ".")) > min))) {

                    CustomSpinner.setSelection(0, true);
                }
            } catch (Exception e) {
                Log.e("aaa", e.getMessage());
            }
            if (values[6].equals("override")) {
                ((TextView) customPopup.findViewById(R.id.TextViewCustomInputDialogInfoSpinner)).setText(context.getString(R.string.OverrideBy));
            } else {
                ((TextView) customPopup.findViewById(R.id.TextViewCustomInputDialogInfoSpinner)).setText(values[6]);
            }
            CustomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The spinner reports its first selection on layout; that one is skipped.
                int selectionCount = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {

                    if (selectionCount >= 1) {
                        // The preset at the chosen position replaces the box text without
                        // clamping.
                        ETValue.setText(valuesSpinnerOverride[pos]);
                    }
                    selectionCount++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        } else { //remove spinner TextView
            customPopup.findViewById(R.id.TextViewCustomInputDialogInfoSpinner).setVisibility(View.GONE);
            customPopup.findViewById(R.id.spinnerCustomInputDialog).setVisibility(View.GONE);
        }
        customPopupTextViewInfo.setText(context.getString(R.string.Min) + "=" + values[0] + "  " + context.getString(R.string.Max) + "=" + values[1]);
        customPopupButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored, and commas are read as decimal points so that
                // locale-formatted text parses: "5,0" with step 0.5 becomes 4.5 and is shown as
                // "4.5" at precision 1.
                if (!ETValue.getText().toString().isEmpty()) {
                    float FloatETValue = Float.parseFloat(ETValue.getText().toString().replace(",", "."));
                    FloatETValue -= step;
                    // Clamping after the step keeps the result in range: at 99.8 with step 0.5 and
                    // max 100, plus gives 100.3, which becomes 100.
                    FloatETValue = FloatETValue > max ? max : FloatETValue;
                    FloatETValue = FloatETValue < min ? min : FloatETValue;
                    ETValue.setText(formatter.format(FloatETValue));
                }
            }
        });
        customPopupButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ETValue.getText().toString().isEmpty()) {
                    float FloatETValue = Float.parseFloat(ETValue.getText().toString().replace(",", "."));
                    FloatETValue += step;
                    FloatETValue = FloatETValue > max ? max : FloatETValue;
                    FloatETValue = FloatETValue < min ? min : FloatETValue;
                    ETValue.setText(formatter.format(FloatETValue));
                }
            }
        });

        // Because the dialog is not cancelable, back and outside touches do nothing; only OK or
        // Cancel close it.
        customPopupBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!ETValue.getText().toString().equals("")) {
                                    float FloatETValue = Float.parseFloat(ETValue.getText().toString().replace(",", "."));
                                    // With a spinner the value is not clamped, so presets outside
                                    // min and max reach the field; the value is still reformatted
                                    // to the set precision.
                                    if (values.length < 5) { // if it's just textbox, not spinner
                                        FloatETValue = FloatETValue > max ? max : FloatETValue;
                                        FloatETValue = FloatETValue < min ? min : FloatETValue;
                                    }
                                    ((EditText) TextViewObject).setText(formatter.format(FloatETValue));
                                }else{//user deleted all, so we re-set old value
                                    ((EditText) TextViewObject).setText(OldValue);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }

                        }
                );
        AlertDialog alertDialog = customPopupBuilder.create();
        alertDialog.show();
    }

}
