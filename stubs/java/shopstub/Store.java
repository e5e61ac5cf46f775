/*
 * Part of the shop server stand-in: its data, in memory. Each file stubs/data/NAME.json is a JSON
 * array of rows and becomes the table NAME; a row is a map of JSON keys to string values (or
 * nested lists where the contract has them). Nothing is written back to the files.
 */
package shopstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Store {

	public final Map<String, List<Map<String, Object>>> tables = new TreeMap<String, List<Map<String, Object>>>();

	public Store(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Gson gson = new Gson();
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				List<Map<String, Object>> rows = gson.fromJson(new String(Files.readAllBytes(f.toPath()),
						StandardCharsets.UTF_8), new TypeToken<List<LinkedHashMap<String, Object>>>() {
						}.getType());
				tables.put(f.getName().substring(0, f.getName().length() - 5), rows);
			}
		}
	}

	/** The rows of a table (an empty table is made on first use). */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose key holds the value, or null. */
	public Map<String, Object> find(String table, String key, String value) {
		for (Map<String, Object> row : table(table)) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose key holds the value. */
	public List<Map<String, Object>> where(String table, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value.equals(row.get(key))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The next numeric id of a table (key "id" unless given). */
	public String nextId(String table, String key) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(String.valueOf(row.get(key))));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		return String.valueOf(max + 1);
	}

	/** The user row of a Users_id, or null. */
	public Map<String, Object> user(String userid) {
		return find("users", "Users_id", userid);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** An order number: the letter, yyyyMMddHHmmss, then 3 digits. */
	public static String orderNumber(char letter) {
		return letter + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%03d", (int) (Math.random() * 1000));
	}

	/** A money figure with two decimals. */
	public static String money(double value) {
		return String.format("%.2f", value);
	}

	/** A copy of a row with only the keys given (all of them if none are given). */
	public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (keys.length == 0) {
			out.putAll(row);
		}
		for (String k : keys) {
			Object v = row.get(k);
			out.put(k, v == null ? "" : v);
		}
		return out;
	}
}
