/*
 * Package-private holder with a single TextView field.
 */
package com.dallalix.platform2mc.ui;

import android.widget.TextView;

class ViewHolder {

	TextView textView;

}
