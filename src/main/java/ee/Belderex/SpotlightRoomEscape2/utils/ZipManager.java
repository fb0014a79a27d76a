/*
 * Extracts a zip archive into a folder and builds an archive from a list of files, using the
 * java.util.zip streams. unzip resolves each entry's path against the target folder and refuses
 * entries that would land outside it. zip stores every file at the archive root under its bare
 * file name.
 */
package ee.Belderex.SpotlightRoomEscape2.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager
{
	/**
	 * Size of the read buffer used by zip, 6 KiB.
	 */
	private static int BUFFER_SIZE = 1024 * 6;

	public static void unzip(String _zipFile, String _targetLocation) throws Exception
	{
		//noinspection TryFinallyCanBeTryWithResources
		try {
			// create target location folder if not exist
			File f = new File(_targetLocation);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			FileInputStream fin = new FileInputStream(_zipFile);
			//noinspection TryFinallyCanBeTryWithResources
			try {
				ZipInputStream zin = new ZipInputStream(fin);
				try {
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
						String path = _targetLocation + File.separator
								+ ze.getName();
						File entryFile = resolveEntry(f, path);
						if (ze.isDirectory())
						{
							if (!entryFile.isDirectory())
							{
								entryFile.mkdirs();
							}
						}
						else {
							FileOutputStream fout = new FileOutputStream(entryFile, false);
							//noinspection TryFinallyCanBeTryWithResources
							try {
								// Copies one byte per call; read returns -1 at the end of the
								// current entry, not at the end of the archive.
								for (int c = zin.read(); c != -1; c = zin.read()) {
									fout.write(c);
								}
								zin.closeEntry();
							}
							finally {
								fout.close();
							}
						}
					}
				}
				finally {
					zin.close();
				}
			}
			finally {
				fin.close();
			}
		}
		catch (Exception e) {
			// Any failure, including a rejected entry path, is printed and replaced by a bare
			// Exception, so callers lose the original cause. Files written before the failure stay
			// on disk.
			e.printStackTrace();
			System.out.println("Unzip exception");
			throw new Exception();
		}
	}

	private static File resolveEntry(File targetDir, String path) throws IOException
	{
		File file = new File(path);
		// Both paths are made canonical so that ".." segments and symbolic links are resolved
		// before comparing. For example, with target /data/out an entry "../x" resolves to /data/x
		// and is rejected.
		String base = targetDir.getCanonicalPath();
		String canonical = file.getCanonicalPath();
		// The separator is appended so that a sibling such as /data/outside does not pass a prefix
		// check against /data/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!canonical.equals(base) && !canonical.startsWith(prefix)) {
			throw new IOException("Zip entry outside target folder: " + path);
		}
		return file;
	}

	public static void zip(String[] _files, String _zipFileName) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFileName)));
		try {
			byte data[] = new byte[BUFFER_SIZE];

			for (int i = 0; i < _files.length; i++) {
				FileInputStream fi = new FileInputStream(_files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
				try {
					// Only the text after the last "/" is kept, so two inputs with the same file
					// name give the same entry name, and ZipOutputStream rejects the second one
					// with an exception.
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				}
				finally {
					origin.close();
				}
			}
		}
		finally {
			out.close();
		}
	}
}
