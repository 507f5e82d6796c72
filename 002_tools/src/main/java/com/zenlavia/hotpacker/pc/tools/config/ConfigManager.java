package com.zenlavia.hotpacker.pc.tools.config;

import groovy.json.JsonOutput;
import groovy.json.JsonSlurper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the packing config, a JSON file, as maps.
 */
public class ConfigManager {

	/**
	 * The parsed config: a groovy.json.internal.LazyMap, with lists for JSON arrays.
	 */
	public static Object readPackerConfig(String path) throws FileNotFoundException {
		Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
		try {
			return new JsonSlurper().parse(reader);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writePackerConfig(String path, Map config) {
		try {
			Files.write(new File(path).toPath(),
					JsonOutput.prettyPrint(JsonOutput.toJson(config)).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("can't write " + path, e);
		}
	}

	/**
	 * Each task's filename with its channel.
	 */
	public static Map<String, String> getShowInfo(Map config) {
		HashMap<String, String> infos = new HashMap<String, String>();
		for (Object task : (List) config.get("tasks")) {
			Map map = (Map) task;
			infos.put(String.valueOf(map.get("filename")), String.valueOf(map.get("channel_id")));
		}
		return infos;
	}
}
