/*
 * Declares an empty class that holds no constants.
 */
package com.renvetra.soundrecorder;

public class RecorderConstants {

}
