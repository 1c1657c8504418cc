/*
 * Shows one row for each code loaded from the local database, with a bold description label beside
 * a numeric input, so percentages for many codes can be entered at once for a single job. onCreate
 * reads settings, builds the toolbar and navigation drawer through an AppCompatDelegate, loads the
 * codes and the job named by the "job" extra, then builds the rows. Saving from the drawer writes
 * a waste detail record for each filled-in positive entry and finishes with result 3; cancelling
 * finishes with result 2. The rows, allEds and the static codes list share the same index order,
 * and createBulkItems relies on that. Each setup stage catches its own exceptions and logs them
 * through db.writeError, so a later stage still runs after an earlier one fails.
 */
package com.jaltavo.skiptrakmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.CodesTable;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;
import com.jaltavo.skiptrakmobile.table.WasteDetailTable;

import java.util.ArrayList;
import java.util.List;

public class BulkEditItem extends Activity implements AppCompatCallback, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Base for the generated input ids: row i gets idPrefix + i, so the third row's input gets
     * 15002.
     */
    int idPrefix =15000;
    protected Context context;
    protected ProgressDialog pd;
    protected JobsTable job;
    protected String IMEI;
    protected SettingsTable settings;
    /**
     * One record object, static and so shared across instances of this activity, is refilled and
     * reused for every row that is saved.
     */
    protected static WasteDetailTable item = new WasteDetailTable();
    LinearLayout llBulkItemsList;
    /**
     * Loaded in onCreate; entry i describes row i and the input at allEds.get(i).
     */
    protected static List<CodesTable> codes;
    protected int jobid;
    protected DBManager db;
    EditText etItem;
    TextView tvItem;
    /**
     * Inputs in the order the rows were built, one per code.
     */
    List<EditText> allEds = new ArrayList<>();

    /**
     * These three parameter objects are shared by every generated row; the label has a fixed width
     * of 200 px.
     */
    LinearLayout.LayoutParams llTempParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

    LinearLayout.LayoutParams tvItemParam = new LinearLayout.LayoutParams(
            200,
            LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

    LinearLayout.LayoutParams etItemParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);


    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //----------------------------------------------------------------------------------------------------------------------------------
        // Get a database reference.
        //----------------------------------------------------------------------------------------------------------------------------------
        try {
            // The secure ANDROID_ID is kept and passed along with every error log.
            IMEI = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

            //Access DB storage
            db = new DBManager(this);

            //get settings
            settings = db.sqlite().getSettings();

            if (settings.isOrientation()) {
                //Set the screen to landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            //Store context
            context = this;
        } catch (Exception e) {
            db.writeError(context, e, IMEI);
            e.printStackTrace();
        }

        //----------------------------------------------------------------------------------------------------------------------------------
        // Setup the window.
        //----------------------------------------------------------------------------------------------------------------------------------
        try
        {
            // The activity extends plain Activity, so the delegate supplies the toolbar and action
            // bar support, with this class as its callback.
            AppCompatDelegate delegate = AppCompatDelegate.create(this, this);


            delegate.onCreate(savedInstanceState);
            // The content view must be set through the delegate before the findViewById calls
            // below can find anything.
            delegate.setContentView(R.layout.bulk_add_item);
            Toolbar toolbar = findViewById(R.id.toolbar);
            delegate.setSupportActionBar(toolbar);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // AssertionError is an Error, not an Exception, so it escapes the surrounding catch.
            if (drawer == null) {
                throw new AssertionError();
            }
            drawer.addDrawerListener(toggle);
            toggle.syncState();


            NavigationView navigationView = findViewById(R.id.nav_view);

            if(navigationView == null) {
                throw new AssertionError();
            }

            navigationView.setNavigationItemSelectedListener( this);
        }catch(Exception e)
        {
            db.writeError(context, e, IMEI);
            e.printStackTrace();
        }

        try {

            llBulkItemsList = findViewById(R.id.llBulkItemsList);
            // The codes and the list container must both be ready before populateCodesList runs.
            codes = db.sqlite().getAllCodes();

        }catch(Exception e)
        {
            db.writeError(context, e, IMEI);
            e.printStackTrace();
        }

        try {


            // The job arrives as a string; a non-numeric value is logged, and jobid stays 0 with
            // job null when the extra is absent or not positive.
            Bundle extras = getIntent().getExtras();
            if(extras !=null)
            {
                if(extras.getString("job") != null) {
                    jobid = Integer.parseInt(extras.getString("job"));
                    if(jobid>0) {
                        job = db.sqlite().getJob(jobid);
                    }
                }
            }

        } catch (Exception e) {
            db.writeError(context,e,IMEI);
            e.printStackTrace();
        }


        try
        {
            populateCodesList();

        }catch(Exception e)
        {
            db.writeError(context,e,IMEI);
            e.printStackTrace();
        }

    }

    /**
     * Walks the codes by index, reading the matching input; blank inputs are skipped. Each filled
     * row fills the shared item and is stored only when its percent is above zero. The screen
     * always finishes with result 3 afterwards, even if some rows failed.
     */
    private void createBulkItems()
    {

        System.out.println("Checking Bulk items");
        for(int i = 0; i < codes.size(); i++)
        {
            String codeDesc = codes.get(i).getDescription();

            String editTextValue = allEds.get(i).getText().toString();

            if(!editTextValue.equals("")) {


                try {

                    int per = Integer.parseInt(editTextValue);

                    item.setJobno(jobid);
                    // The item number is fetched again for each row, so it is re-read after every
                    // insert.
                    item.setItem(db.sqlite().getWasteDetailItemMax());
                    item.setPercent(per);
                    item.setEwccode(codes.get(i).getCode());
                    item.setEwcdesc(codes.get(i).getDescription());

                    double weight = 0;

                    // If no job was loaded, the NullPointerException is caught and the weight
                    // stays 0.
                    try {
                        weight = job.getWght();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The integer percent is turned into a double through its string form.
                    String percenttext = String.valueOf(item.getPercent());
                    double percent = Double.parseDouble(percenttext);


                    // When breakdown_no_weight is off, kg is percent/100 times the job weight
                    // times 1000; for example, 25 with a weight of 2.5 gives 0.25 * 2.5 * 1000 =
                    // 625.
                    if (!settings.isBreakdown_no_weight()) {

                        double wghtdecimal = percent / 100;
                        double percentwght = wghtdecimal * weight * 1000;

                        item.setKg(percentwght);
                    }
                    // The input accepts only unsigned digits, so an entry of 0 is what gets
                    // skipped here.
                    if (percent > 0) {

                        db.sqlite().addWasteDetail(item);

                    }

                }catch(Exception e)
                {
                    // A value too large for an int, such as 99999999999, throws
                    // NumberFormatException and skips only that row.
                    e.printStackTrace();
                }


            }
        }

        Intent in = new Intent();
        // Result 3 tells the caller the save path ran; cancel uses 2.
        setResult(3, in);
        finish();

    }

    private void populateCodesList()
    {
        try {
            int ID;
            String codeDesc;
            for (int i = 0; i < codes.size(); i++) {
                // Each input gets a predictable id built from its row index.
                ID = idPrefix + i;
                //get each code description
                codeDesc = codes.get(i).getDescription();

                LinearLayout llTemp = new LinearLayout(this);
                llTemp.setOrientation(LinearLayout.HORIZONTAL);
                llTemp.setLayoutParams(llTempParam);

                tvItem = new TextView(this);
                tvItem.setLayoutParams(tvItemParam);
                tvItem.setText(codeDesc);
                tvItem.setTypeface(null, Typeface.BOLD);

                tvItem.setTextSize(18);
                llTemp.addView(tvItem);

                etItem = new EditText(this);

                // Adding the input to allEds in loop order keeps its index in line with codes.
                allEds.add(etItem);

                etItem.setTextColor(Color.BLACK);
                etItem.setId(ID);
                etItem.setInputType(InputType.TYPE_CLASS_NUMBER);
                etItem.setTextSize(18);
                etItem.setLayoutParams(etItemParams);


                llTemp.addView(etItem);

                // Each row is a horizontal layout with the label first and the input second.
                llBulkItemsList.addView(llTemp);
            }

        }catch (Exception e)
        {
            db.writeError(context,e,IMEI);
            e.printStackTrace();
        }
    }


    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * Handles the save and cancel drawer entries; any other entry only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        try {

            int id = item.getItemId();

            if (id == R.id.nav_save) {
                createBulkItems();

            } else if (id == R.id.nav_cancel) {

                Intent in = new Intent();
                setResult(2, in);
                finish();

            }

            // The drawer is closed after either action, even when finish has already been called.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        } catch (Exception e) {

            db.writeError(context,e,IMEI);
            e.printStackTrace();
        }

        // Returning true marks the selection as handled, including when an exception was logged.
        return true;
    }
}
