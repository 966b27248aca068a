package com.beldanor.themoon;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Select the Location (Activity): GPS, or a custom latitude and longitude typed below the table.
 */
public class locationActivity extends settingsLanguageActivity {

    EditText editTextLatitude, editTextLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 = GPS, 1 = custom location
        preferenceKey = "location";

        // Set Title
        TextView textViewTitle = (TextView) findViewById(R.id.titleView);
        textViewTitle.setText(LC.stringById("Location"));

        // Coordinates fields
        editTextLatitude = coordinateField("Latitude");
        editTextLongitude = coordinateField("Longitude");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coordinates fields, filled with the stored location
        editTextLatitude.setText(String.valueOf(preference.getFloat("lat", 0)));
        editTextLongitude.setText(String.valueOf(preference.getFloat("lon", 0)));
    }

    @Override
    ArrayList<String> tableRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(LC.stringById("GPS"));
        rows.add(LC.stringById("CustomLocation"));
        return rows;
    }

    /* Table, with the coordinates fields below the rows */
    @Override
    public void reloadData() {
        super.reloadData();

        TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
        tableLayout.addView(editTextLatitude);
        tableLayout.addView(editTextLongitude);
    }

    /* Action for pushing a table row: a custom location only with valid coordinates */
    @Override
    public void selectTableRow(View view) {
        if ((Integer) view.getTag() == 1) {
            Float lat = coordinate(editTextLatitude, 90);
            Float lon = coordinate(editTextLongitude, 180);
            if (lat == null || lon == null)
                return;
            preferenceEditor.putFloat("lat", lat);
            preferenceEditor.putFloat("lon", lon);
        }
        super.selectTableRow(view);
    }

    /* The coordinate of a field, or null when it is empty, not a number or out of -limit ... limit */
    public Float coordinate(EditText field, float limit) {
        try {
            float value = Float.parseFloat(field.getText().toString().trim());
            if (Math.abs(value) <= limit)
                return value;
        } catch (NumberFormatException e) {
            if (showLog) Log.i("0", "coordinate " + e.getMessage());
        }
        return null;
    }

    public EditText coordinateField(String hint) {
        EditText field = new EditText(this);
        field.setHint(LC.stringById(hint));
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setTextColor(getColor(R.color.titleColor));
        return field;
    }

}
