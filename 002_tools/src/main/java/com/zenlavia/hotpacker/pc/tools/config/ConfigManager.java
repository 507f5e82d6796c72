package com.zenlavia.hotpacker.pc.tools.config;

import com.zenlavia.hotpacker.pc.tools.HotpackerTool;
import com.zenlavia.hotpacker.pc.tools.config.data.PackeTask;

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
import java.util.LinkedHashMap;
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
	 * In task order, the file that HotpackerTool.pack makes for each task it packs, with its channel.
	 */
	public static Map<String, String> getShowInfo(Map config) {
		HashMap<String, String> infos = new LinkedHashMap<String, String>();
		for (Object task : (List) config.get("tasks")) {
			Map map = (Map) task;
			if (PackeTask.ACTION_UPLOAD.equals(map.get("action"))) {
				continue;
			}
			String channel = String.valueOf(map.get("channel_id"));
			infos.put(HotpackerTool.signedName(String.valueOf(map.get("filename")), channel), channel);
		}
		return infos;
	}
}
