/*
 * The base of the app's screens that host fragments.
 */
package com.ralreno.oncon.activity;

import androidx.fragment.app.FragmentActivity;

public class FragmentBaseActivity extends FragmentActivity {
}
