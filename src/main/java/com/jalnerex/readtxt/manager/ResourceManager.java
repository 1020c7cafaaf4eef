package com.jalnerex.readtxt.manager;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalnerex.readtxt.helper.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the server's resource files. The update file (updatainfo.xml) looks like
 * <pre>
 * &lt;updatainfo updata="true"&gt;
 *     &lt;book id="3"/&gt;
 * &lt;/updatainfo&gt;
 * </pre>
 */
public class ResourceManager {
	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/**
	 * The update info in the file at xmlPath; with no path ("") the defaults: no books, no update. Null when the
	 * file is missing or cannot be read.
	 */
	public UpdataInfo getUpdatInfo(String xmlPath, Context context) {
		if (xmlPath == null || xmlPath.length() == 0) {
			return new UpdataInfo(new int[0], false);
		}
		File file = new File(xmlPath);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "utf-8");
				boolean updata = false;
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("updatainfo".equals(parser.getName())) {
						updata = Boolean.parseBoolean(parser.getAttributeValue(null, "updata"));
					} else if ("book".equals(parser.getName())) {
						ids.add(Integer.parseInt(parser.getAttributeValue(null, "id").trim()));
					}
				}
				int[] result = new int[ids.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = ids.get(i);
				}
				return new UpdataInfo(result, updata);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("ResourceManager", xmlPath + ": " + e);
			return null;
		}
	}
}
