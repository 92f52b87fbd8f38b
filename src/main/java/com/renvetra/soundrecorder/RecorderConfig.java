/*
 * Holds fixed recording settings: the quality flag, temporary file name, extensions and default
 * directory.
 */
package com.renvetra.soundrecorder;

public class RecorderConfig {

	/**
	 * True makes the popup record AMR wideband instead of narrowband.
	 */
	public static final boolean HIGH_QUALITY = true;
	public static final String FILE_NAME = "sound_record_temp";
	public static final String FILE_EXTENSION_3GPP = ".3gpp";
	public static final String FILE_EXTENSION_AMR = ".amr";
	
	public static final String SAMPLE_DEFAULT_DIR = "/SmartPalm/sound_recorder";

}
