package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * A simple comparator for File class. Which puts folders first.
 */

public class FileComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		File f1 = (File) o1;
		File f2 = (File) o2;

		// Directories sort before files. Within each group, File.compareTo orders by path.
		if (f1.isDirectory() && !f2.isDirectory())
			return -1;

		else if (f2.isDirectory() && !f1.isDirectory())
			return 1;

		else
			return f1.compareTo(f2);

	}

}
