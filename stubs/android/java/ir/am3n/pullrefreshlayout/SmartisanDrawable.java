// Stand-in for SmartisanDrawable of the am3n PullRefreshLayout library (ir.am3n.pullrefreshlayout),
// which no registry serves. Written from the app's calls: it is only built and handed to
// PullRefreshLayout.setRefreshDrawable, whose SwipeRefreshLayout draws its own spinner.
package ir.am3n.pullrefreshlayout;

import android.content.Context;

public class SmartisanDrawable {

    public SmartisanDrawable(Context context, PullRefreshLayout layout) {
    }
}
