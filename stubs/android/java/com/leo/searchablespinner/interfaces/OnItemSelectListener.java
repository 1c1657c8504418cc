// Stand-in for OnItemSelectListener of the SearchableSpinner library (com.leo.searchablespinner),
// which no registry serves. Written from the app's calls: position is the index in the list given
// to SearchableSpinner.setSpinnerListItems.
package com.leo.searchablespinner.interfaces;

public interface OnItemSelectListener {
    void setOnItemSelectListener(int position, String selectedString);
}
