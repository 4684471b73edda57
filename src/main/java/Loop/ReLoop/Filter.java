/*
 * Accepts every file name except exactly ".nomedia", compared case-sensitively.
 */
package Loop.ReLoop;

import java.io.File;
import java.io.FilenameFilter;

class Filter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return (name.compareTo(".nomedia") != 0);
	}
}
