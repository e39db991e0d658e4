/*
 * Shows the profile names in a plain list. A tap makes that profile current, saves the settings at
 * once and closes with RESULT_OK.
 */
package com.daldarel.multiwii.app.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldarel.multiwii.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the model profiles; the chosen one becomes current and is saved.
 */
public class ProfileSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Settings settings = App.getInstance().settings;
        List<String> names = new ArrayList<>();
        for (Settings.Profile p : settings.profiles.list) names.add(p.ProfileName);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Names were added in list order, so the tapped position is also the profile's index
            // in settings.profiles.list.
            settings.profiles.current = position;
            settings.SaveSettings(true);
            setResult(RESULT_OK);
            finish();
        });
        setContentView(listView);
    }
}
