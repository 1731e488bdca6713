/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.ralmeto.tosguide;

import android.app.Activity;

public class TosActivity extends Activity{
	
}
