package callback;

import android.view.View;

/**
 * Makes the page shown at a position of a pager, given as the offset from its starting page
 * (negative before it). May give null when no page can be made now.
 */
public interface PageProvider {
    View createPage(int position);
}
