/* Stand-in for AutoLayout (com.zhy.autolayout): a plain AppCompatActivity; layouts are used as written, without design-size scaling. */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
