// Stand-in for SearchableSpinner of the SearchableSpinner library (com.leo.searchablespinner),
// which no registry serves. A small class written from the app's calls only: show() opens an
// android.app.AlertDialog with an EditText filter over a ListView; picking an item dismisses the
// dialog and reports the item's position in the list given to setSpinnerListItems.
package com.leo.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.leo.searchablespinner.interfaces.OnItemSelectListener;

import java.util.ArrayList;

public class SearchableSpinner {

    private final Context context;
    private String selectedItem;
    private String windowTitle;
    private ArrayList<String> spinnerListItems = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    public SearchableSpinner(Context context) {
        this.context = context;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    public void setSpinnerListItems(ArrayList<String> spinnerListItems) {
        this.spinnerListItems = spinnerListItems;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void show() {
        final ArrayList<String> shown = new ArrayList<>(spinnerListItems);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, shown);

        EditText search = new EditText(context);
        search.setHint("Search");
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setSelection(Math.max(0, shown.indexOf(selectedItem)));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(windowTitle)
                .setView(layout)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase();
                shown.clear();
                for (String item : spinnerListItems) {
                    if (item.toLowerCase().contains(query)) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = shown.get(position);
                dialog.dismiss();
                if (onItemSelectListener != null) {
                    onItemSelectListener.setOnItemSelectListener(
                            spinnerListItems.indexOf(selectedItem), selectedItem);
                }
            }
        });

        dialog.show();
    }
}
