package com.photomedia.bedroom.photoeditor;

import android.app.Activity;

/**
 * The editor's start screen, which the splash opens. The editor itself is not among these files.
 */
public class PhotoMedia_Bedroom_Start_Activity extends Activity {
}
