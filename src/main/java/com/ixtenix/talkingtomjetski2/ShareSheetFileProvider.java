/*
 * FileProvider subclass with no added behaviour; its constructor is public and takes no arguments.
 */
package com.ixtenix.talkingtomjetski2;

import android.support.v4.content.FileProvider;

@SuppressWarnings("WeakerAccess")
public class ShareSheetFileProvider extends FileProvider {

    public ShareSheetFileProvider() {
        // empty constructor
    }
}
