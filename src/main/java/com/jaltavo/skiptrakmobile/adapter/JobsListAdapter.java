/*
 * Shows each job in a list as one row, filling R.layout.jobs from a JobsTable entry and caching
 * the row's child views in a ViewHolder kept as the view's tag. getView builds a title line from
 * the job's id, type, start date, timeslot and payment state, turns the status code into text and
 * picks a background colour. It then fills either the simple or the advanced layout, as the
 * settings choose. In the simple layout, alertChanges then reds out the fields named in the job's
 * change list.
 */
package com.jaltavo.skiptrakmobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltavo.skiptrakmobile.R;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class JobsListAdapter extends BaseAdapter {

    final LayoutInflater inflater;
    final Activity activity;
    /**
     * Stored as passed, not copied. getCount and getView read it on every call, so changes to it
     * appear once the list view redraws.
     */
    final List<JobsTable> jobsList;

    /**
     * Read on every getView for the walkaround, unpaid-cash and simple-layout flags, so a changed
     * setting takes effect on the next redraw.
     */
    final SettingsTable settings;
    private ParamsTable config;
    protected DBManager db;

    public JobsListAdapter(Activity activity, List<JobsTable> jobsList, SettingsTable settings) {
        this.activity = activity;
        this.jobsList = jobsList;
        this.settings = settings;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list makes size() throw; the exception is caught and -1 returned.
     */
    public int getCount() {
        try {
            return jobsList.size();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the JobsTable itself; an out-of-range position throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return jobsList.get(position);
    }

    /**
     * The position serves as the id, so an id names a slot in the list, not a particular job.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one row for the job at position, reusing convertView when the list view hands one
     * back. Every visible property is set on each call, because a recycled row still holds the
     * last job's text, colours and visibility.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Start values are stored as "yyyy-MM-dd HH:mm:ss.S"; sqlDate parses them and dt prints
        // them again as "dd/MM/yyyy HH:mm".
        SimpleDateFormat sqlDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);

        // Walkaround jobs show the date only. parse(String) stops at the end of the pattern, so a
        // full timestamp still parses here and its time part is dropped.
        SimpleDateFormat sqlDateTimeslot = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat dtTimeslot = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        db = new DBManager(activity);

        final ViewHolder holder;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.jobs, parent, false);

            holder = new ViewHolder();

            holder.item_line1 = vi.findViewById(R.id.item_line1);
            holder.item_line2 = vi.findViewById(R.id.item_line2);
            holder.item_line3 = vi.findViewById(R.id.item_line3);
            holder.item_line4 = vi.findViewById(R.id.item_line4);
            holder.item_line5 = vi.findViewById(R.id.item_line5);
            holder.item_line6 = vi.findViewById(R.id.item_line6);
            holder.item_status = vi.findViewById(R.id.item_status);

            holder.item_qty = vi.findViewById(R.id.item_qty);
            holder.item_permit = vi.findViewById(R.id.item_permit);

            holder.item_label1 = vi.findViewById(R.id.lblCustomer);
            holder.item_label2 = vi.findViewById(R.id.lblSite);
            holder.item_label3 = vi.findViewById(R.id.lblSize);
            holder.item_label4 = vi.findViewById(R.id.lblStatus);
            holder.item_label5 = vi.findViewById(R.id.lblEWC);
            holder.item_label6 = vi.findViewById(R.id.lblEWCDesc);
            holder.container = vi.findViewById(R.id.rlBackground);

            holder.lblDeliverTo = vi.findViewById(R.id.lblDeliverTo);
            holder.lblTippingAdd = vi.findViewById(R.id.lblTippingAdd);

            holder.lblTippingAdd1 = vi.findViewById(R.id.lblTippingAdd1);
            holder.lblTippingPCode = vi.findViewById(R.id.lblTippingPCode);
            holder.lblTippingProd = vi.findViewById(R.id.lblTippingProd);

            holder.item_line7 = vi.findViewById(R.id.item_line7);
            holder.item_line8 = vi.findViewById(R.id.item_line8);
            holder.item_line9 = vi.findViewById(R.id.item_line9);
            holder.item_line10 = vi.findViewById(R.id.item_line10);

            holder.lblSizeCollect = vi.findViewById(R.id.lblSizeCollect);
            holder.item_line11 = vi.findViewById(R.id.item_line11);

            holder.view01 = vi.findViewById(R.id.View01);
            holder.view02 = vi.findViewById(R.id.View02);

            holder.linearLayout05 = vi.findViewById(R.id.linearLayout05);
            holder.image_notes = vi.findViewById(R.id.image_notes);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        JobsTable jb = jobsList.get(position);

        String name;
        String statusStr = "";

        // For job 42 of type "Deliver", the title begins "[42] Deliver on " and is followed by the
        // reformatted start.
        try {
            if (settings.isWalkaround()) {
                name = "[" + jb.getId() + "] " + jb.getDelCol() + " on " + dtTimeslot.format(sqlDateTimeslot.parse(jb.getStart())) + " " + jb.getTimeslot();
            } else {
                name = "[" + jb.getId() + "] " + jb.getDelCol() + " on " + dt.format(sqlDate.parse(jb.getStart()));
            }
        } catch (ParseException e) {
            if (settings.isWalkaround()) {
                name = "[" + jb.getId() + "] " + jb.getDelCol() + " on " + jb.getStart() + " " + jb.getTimeslot();
            } else {
                name = "[" + jb.getId() + "] " + jb.getDelCol() + " on " + jb.getStart();
            }
        }

        // In walkaround mode the timeslot is already in the text, so it is appended only for
        // other jobs. A null timeslot throws here.
        if (!settings.isWalkaround() && !jb.getTimeslot().equalsIgnoreCase("")) {
            name = name + " [" + jb.getTimeslot() + "]";
        }

        // Only non-Account jobs get a payment suffix. PaidYN "Y", in any case, reads as Paid; any
        // other value reads as Unpaid.
        if (!jb.getPay_Meth().equalsIgnoreCase("Account")) {
            if (jb.getPaidYN().equalsIgnoreCase("Y"))
                name = name + " - Paid";
            else
                name = name + " - Unpaid";
        }

        // A null or unlisted code leaves statusStr empty, so the status line shows blank.
        if (jb.getPda_Status() != null) {
            if (jb.getPda_Status().equalsIgnoreCase("R"))
                statusStr = "New Job";
            else if (jb.getPda_Status().equalsIgnoreCase("M"))
                statusStr = "Modified";
            else if (jb.getPda_Status().equalsIgnoreCase("C"))
                statusStr = "Complete (Ready to Sync)";
            else if (jb.getPda_Status().equalsIgnoreCase("B"))
                statusStr = "Complete (Returned to office)";
            else if (jb.getPda_Status().equalsIgnoreCase("T"))
                statusStr = "Complete (Ready for Tip)";
        }

        // Order of precedence: a changed job is red, then a C or T status is the complete colour,
        // then an unpaid cash job is red, and only after that is the colour taken from the job
        // type. B is not in the complete check, so such jobs take their type colour.
        if (jb.isJob_change()){
            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.cpb_red));
        }
        else {
            // Unlike the status text above, this comparison is case-sensitive, so a lowercase "c"
            // gets the "Complete" text but not this colour.
            if ("C".equals(jb.getPda_Status()) || "T".equals(jb.getPda_Status())) {
                holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.complete));
            } else {
                // Red is used only when the setting is on and the account type is cash, PaidYN is
                // "N" and the price is above zero. A free cash job falls through to its type
                // colour.
                if (settings.isUnpaidCash() && jb.getAccounttype().equalsIgnoreCase("cash") && jb.getPaidYN().equalsIgnoreCase("N") && jb.getPrice() > 0) {
                    holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.cpb_red));
                } else {
                    // An unmatched job type clears the colour a recycled row had.
                    switch (jb.getDelCol()) {
                        case "Deliver":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.delivery));
                            break;
                        case "Collect":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.collection));
                            break;
                        case "Exchange":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.exchange));
                            break;
                        case "Other1":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.other1));
                            break;
                        case "Other2":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.other2));
                            break;
                        case "Tip/Return":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.tip_return));
                            break;
                        case "Wait/Load":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.wait_load));
                            break;
                        case "Wasted":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.wasted));
                            break;
                        case "WasteTruck":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.wastedtruck));
                            break;
                        case "Tipper":
                            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.silver));
                            break;
                        default:
                            holder.container.setBackground(null);
                            break;
                    }
                }
            }
        }

        // Views are recycled and shared between both layouts, so each branch must set the
        // visibility of everything it uses.
        if (settings.isSimpleLayout()) {
            // Simple Layout
            holder.item_line1.setText(name);
            holder.item_line2.setText(jb.getSurname());
            holder.item_line3.setText(jb.getSiteadd());
            holder.item_line4.setText(jb.getProdcode());
            // The fourth line holds the product code here, so its label is switched to the product
            // text.
            holder.item_label3.setText(R.string.product);
            // With no EWC code, both EWC lines are blanked and their labels hidden. Without this,
            // a recycled row would keep the previous job's codes.
            if (!jb.getEwccode().isEmpty()) {
                holder.item_line5.setText(jb.getEwccode());
                holder.item_line6.setText(jb.getEwcdesc());
                holder.item_label5.setVisibility(View.VISIBLE);
                holder.item_label6.setVisibility(View.VISIBLE);
            } else {
                holder.item_line5.setText("");
                holder.item_line6.setText("");
                holder.item_label5.setVisibility(View.GONE);
                holder.item_label6.setVisibility(View.GONE);
            }

            holder.item_status.setText(statusStr);

            // The tipping block is always shown in this layout, even when the job's recycle fields
            // are empty.
            holder.lblDeliverTo.setVisibility(View.VISIBLE);
            holder.lblTippingAdd.setVisibility(View.VISIBLE);
            holder.lblTippingAdd1.setVisibility(View.VISIBLE);
            holder.lblTippingPCode.setVisibility(View.VISIBLE);
            holder.lblTippingProd.setVisibility(View.VISIBLE);
            holder.item_line7.setVisibility(View.VISIBLE);
            holder.item_line8.setVisibility(View.VISIBLE);
            holder.item_line9.setVisibility(View.VISIBLE);
            holder.item_line10.setVisibility(View.VISIBLE);

            holder.view01.setVisibility(View.VISIBLE);
            holder.view02.setVisibility(View.VISIBLE);

            holder.item_line7.setText(jb.getRecyclename());
            holder.item_line8.setText(jb.getRecadd1());
            holder.item_line9.setText(jb.getRecpcode());
            holder.item_line10.setText(jb.getTipprodcode());
            // Runs after the lines are filled. It recolours only the simple-layout lines, so it is
            // not called in the advanced branch.
            alertChanges(holder, jb);
        } else {
            // Advanced Layout

            holder.linearLayout05.setVisibility(View.GONE);

            holder.item_line1.setText(name);
            holder.item_line2.setText(jb.getSurname());
            holder.item_line3.setText(jb.getSiteadd());
            holder.item_line4.setText(jb.getSkip_Type());
            // The old-skip row was hidden just above and is shown again only when there is an old
            // skip to show. A non-empty value is needed to show it.
            if (!jb.getOldSkip().isEmpty()) {
                holder.item_line11.setText(jb.getOldSkip());
                holder.linearLayout05.setVisibility(View.VISIBLE);
            }
            holder.item_line5.setText(jb.getEwccode());
            holder.item_line6.setText(jb.getEwcdesc());

            holder.item_status.setText(statusStr);

            // The quantity is turned into a String first, since setText(int) would treat the
            // number as a string resource id.
            holder.item_qty.setText(String.valueOf(jb.getQtyskips()));
            holder.item_permit.setText(jb.getPermityn());

            // The notes icon shows when either the general note or the directions has text. Both
            // values must be non-null.
            if (!jb.getGen_Note().isEmpty()||!jb.getDirection().isEmpty()) holder.image_notes.setVisibility(View.VISIBLE);
            else holder.image_notes.setVisibility(View.GONE);

        }
        return vi;
    }

    /**
     * Colours red the fields listed in the job's change list. The list is split on exactly ", ",
     * so "SURNAME,SITEADD" (with no space) is read as one unknown entry. Only the simple-layout
     * lines are affected, and unknown names are printed and ignored. The other lines are given
     * the text colour again, since the row may have shown a changed job before.
     */
    private void alertChanges(ViewHolder holder, JobsTable jb) {
        // Every line is first put back to the normal text colour, so red is left only on the lines
        // named for this job.
        for (TextView line : new TextView[] { holder.item_line2, holder.item_line3, holder.item_line4, holder.item_line5,
                holder.item_line6, holder.item_line7, holder.item_line8, holder.item_line9, holder.item_line10 })
            line.setTextColor(ContextCompat.getColor(activity, R.color.text_color));
        // Without this check, an empty change list would split into one empty entry and print the
        // no-match message.
        if (!jb.getChanges().isEmpty()) {
            // For example, "SURNAME, SITEADD" gives two entries and reds out the second and third
            // lines.
            String[] fields = jb.getChanges().split(", ");
            for (String s : fields){
                switch (s) {
                    case "SURNAME":
                        holder.item_line2.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "SITEADD":
                        holder.item_line3.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "PRODCODE":
                        holder.item_line4.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "EWCCODE":
                        holder.item_line5.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "EWCDESC":
                        holder.item_line6.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "RECYCLENAME":
                        holder.item_line7.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "RECADD1":
                        holder.item_line8.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "RECPCODE":
                        holder.item_line9.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    case "TIPPRODCODE":
                        holder.item_line10.setTextColor(
                                ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                        break;
                    default:
                        // Printed to standard output only; the row is drawn as normal.
                        System.out.println("NO CRITERIA FIT " + s);
                        break;
                }
            }
        }
    }

    /**
     * Holds the row's child views, found once when the row is inflated, so rebinding a recycled
     * row skips the findViewById lookups.
     */
    private static class ViewHolder {
        RelativeLayout container;
        TextView item_line1;
        TextView item_line2;
        TextView item_line3;
        TextView item_line4;
        TextView item_line5;
        TextView item_line6;
        TextView item_line7;
        TextView item_line8;
        TextView item_line9;
        TextView item_line10;
        TextView item_line11;
        TextView item_status;
        TextView item_qty;
        TextView item_permit;
        TextView item_label1;
        TextView item_label2;
        TextView item_label3;
        TextView item_label4;
        TextView item_label5;
        TextView item_label6;
        TextView lblDeliverTo;
        TextView lblTippingAdd;
        TextView lblTippingAdd1;
        TextView lblTippingPCode;
        TextView lblTippingProd;
        TextView lblSizeCollect;
        View view01;
        View view02;
        LinearLayout linearLayout05;
        ImageView image_notes;
    }

}
