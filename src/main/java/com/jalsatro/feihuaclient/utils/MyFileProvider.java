/*
 * A FileProvider subclass with no added behavior, registered under its own class name.
 */
package com.jalsatro.feihuaclient.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}
