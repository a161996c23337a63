// Stand-in for CarouselView's ViewListener (com.synnapps.carouselview): makes the view of one page.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {

    View setViewForPosition(int position);
}
