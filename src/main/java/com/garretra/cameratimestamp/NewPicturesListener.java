package com.garretra.cameratimestamp;

import java.util.ArrayList;

/**
 * Told the paths of pictures that appeared in the watched camera folder.
 */
public interface NewPicturesListener {

	void onNewPictures(ArrayList<String> pictures);
}
