/*
 * Minimal adapter contract: an item count and a TextView built per index inside a container.
 */
package com.jalnerex.readtxt.search;

import android.view.ViewGroup;
import android.widget.TextView;

public interface Adapter {

    int getCount();

    TextView getItemView(ViewGroup container, int index);

}
