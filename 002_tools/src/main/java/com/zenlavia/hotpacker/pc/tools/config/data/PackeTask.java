/*
 * Describes one entry of the config's tasks array: a file name, a channel id, an action, and input
 * and output paths, each a plain string with a getter and setter.
 */
package com.zenlavia.hotpacker.pc.tools.config.data;

public class PackeTask {
	String filename;
	String channel_id;
	String action;
	String input_path;
	String output_path;
	/**
	 * The three constant action values; setAction does not check its argument against them, so any
	 * string can be stored.
	 */
	public final static String ACTION_PACKER="pack";
	public final static String ACTION_UPLOAD="upload";
	public final static String ACTION_PACK_UPLOAD="pack-upload";
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getInput_path() {
		return input_path;
	}
	public void setInput_path(String input_path) {
		this.input_path = input_path;
	}
	public String getOutput_path() {
		return output_path;
	}
	public void setOutput_path(String output_path) {
		this.output_path = output_path;
	}

}
