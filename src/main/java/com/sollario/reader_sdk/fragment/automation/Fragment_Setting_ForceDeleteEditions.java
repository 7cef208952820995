/*
 * Builds the auto-delete setting screen in code: a title, then a radio group with one button for
 * each label and day count from the two resource arrays. The button matching the auto-cleaner's
 * current interval starts checked. Checking another passes its day count to the auto-cleaner, and
 * -1 is passed with the first argument false.
 */
package com.sollario.reader_sdk.fragment.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;

/**
 * The auto-delete setting: how long downloaded editions are kept. The choices are the
 * dataManagement_text labels with their dataManagement_values days (-1 keeps them); picking one
 * sets the auto-cleaner's interval.
 */
public class Fragment_Setting_ForceDeleteEditions extends Fragment {

    public Fragment_Setting_ForceDeleteEditions() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, for example 32 px at a density of 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.reader_sdk_autoDelete_title);
        root.addView(title);

        String[] labels = getResources().getStringArray(R.array.dataManagement_text);
        int[] days = getResources().getIntArray(R.array.dataManagement_values);
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        IAutoCleaner cleaner = readerManager == null ? null : readerManager.getAutoCleaner();
        int selected = cleaner == null ? -1 : cleaner.getSelectedInterval();

        RadioGroup group = new RadioGroup(inflater.getContext());
        // Labels and days are paired by index, up to the shorter array.
        for (int i = 0; i < labels.length && i < days.length; i++) {
            RadioButton button = new RadioButton(inflater.getContext());
            // Generated ids let RadioGroup.check and the checked-change listener find each button.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            // The day count is kept on the tag as an Integer, which the listener reads back.
            button.setTag(days[i]);
            group.addView(button);
            // This runs before the listener is set, so the initial selection does not call the
            // cleaner; with no cleaner or no matching value nothing starts checked.
            if (days[i] == selected) group.check(button.getId());
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            if (cleaner != null && checked != null && checked.getTag() instanceof Integer) {
                int interval = (Integer) checked.getTag();
                cleaner.setPurgeTimeInDays(interval != -1, interval, false, null);
            }
        });
        root.addView(group);
        return root;
    }
}
