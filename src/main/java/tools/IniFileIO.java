/*
 * Loads the whole file into ordered maps in the constructor, answers getValue and isSectionExist
 * from them, and rewrites the file from them in flush, so a read, change and flush keeps section
 * and key order.
 */
package tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain ini file of "[section]" lines and "key=value" lines below them, read in UTF-8 when made. putValue
 * changes only the copy in memory; flush writes it back to the file.
 */
public class IniFileIO {
	private String path;
	private LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	public IniFileIO(String _path) throws IOException {
		path = _path;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		LinkedHashMap<String, String> section = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// A repeated section name replaces the earlier map and drops its keys, though the
			// section keeps its first place in the order.
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<String, String>();
				sections.put(line.substring(1, line.length() - 1), section);
			} else if (section != null && line.indexOf("=") >= 0) {
				// Split at the first '=' without trimming either side: "a = b=c" gives key "a "
				// and value " b=c"; a repeated key keeps the last value, and lines before any
				// section or without '=' are skipped.
				section.put(line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1));
			}
		}
		reader.close();
	}

	public String getValue(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}

	public void putValue(String section, String key, String value) {
		if (!sections.containsKey(section)) {
			sections.put(section, new LinkedHashMap<String, String>());
		}
		sections.get(section).put(key, value);
	}

	public boolean isSectionExist(String section) {
		return sections.containsKey(section);
	}

	public void flush() throws IOException {
		// Rewrites the file from scratch: skipped lines, such as comments or keys outside a
		// section, are lost, and every line ends in "\n".
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
			writer.write("[" + section.getKey() + "]\n");
			for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
				writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}
		writer.close();
	}
}
