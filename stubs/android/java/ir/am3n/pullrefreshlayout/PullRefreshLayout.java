// Stand-in for PullRefreshLayout of the am3n PullRefreshLayout library (ir.am3n.pullrefreshlayout),
// which no registry serves. A small class written from the app's calls only: it hands the work on to
// androidx SwipeRefreshLayout (a pull-down calls onRefresh; cancelRefreshing stops the spinner).
package ir.am3n.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // SwipeRefreshLayout draws its own spinner (in the colours set by setColorSchemeColors),
    // so the chosen drawable only names the style.
    public void setRefreshDrawable(SmartisanDrawable drawable) {
    }

    public void cancelRefreshing() {
        setRefreshing(false);
    }
}
