package com.dorlebex.camera;

import android.os.Environment;

import java.io.File;

/**
 * Where the app's camera keeps its pictures.
 */
public class ImageManager
{
	/** Folder of the app's pictures on external storage, ending with a separator. */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()
			+ File.separator + "DorlebexImages" + File.separator;
}
