/*
 * Holds the packing tool's settings as plain mutable fields with getters and setters: an APK
 * directory, an access id and secret, a set of global_ strings, a SignData block and an array of
 * PackeTask entries. toString turns them into newline-separated key=value text, reading SignData
 * through its getters and each task's fields directly, which works because PackeTask is in this
 * package.
 */
package com.zenlavia.hotpacker.pc.tools.config.data;

public class PackeConfig {
	String apk_dir;
	String access_id;
	String access_secret;
	String global_policy;
	String global_info;
	String global_app_id;
	String global_publickey;
	String global_sdk_version;
	String global_set_current;
	/**
	 * Kept in array order; toString prints the tasks in that order.
	 */
	PackeTask[] tasks;
	SignData signing;
	public String getGlobal_app_id() {
		return global_app_id;
	}
	public void setGlobal_app_id(String global_app_id) {
		this.global_app_id = global_app_id;
	}
	public String getGlobal_publickey() {
		return global_publickey;
	}
	public void setGlobal_publickey(String global_publickey) {
		this.global_publickey = global_publickey;
	}
	public String getGlobal_sdk_version() {
		return global_sdk_version;
	}
	public void setGlobal_sdk_version(String global_sdk_version) {
		this.global_sdk_version = global_sdk_version;
	}
	public PackeTask[] getTasks() {
		return tasks;
	}
	public void setTasks(PackeTask[] tasks) {
		this.tasks = tasks;
	}
	public SignData getSigning() {
		return signing;
	}
	public void setSigning(SignData signing) {
		this.signing = signing;
	}
	public String getAccess_id() {
		return access_id;
	}
	public void setAccess_id(String access_id) {
		this.access_id = access_id;
	}
	public String getAccess_secret() {
		return access_secret;
	}
	public void setAccess_secret(String access_secret) {
		this.access_secret = access_secret;
	}
	
	public String getGlobal_policy() {
		return global_policy;
	}
	public void setGlobal_policy(String global_policy) {
		this.global_policy = global_policy;
	}
	public String getGlobal_info() {
		return global_info;
	}
	public void setGlobal_info(String global_info) {
		this.global_info = global_info;
	}
	public String getGlobal_set_current() {
		return global_set_current;
	}
	public void setGlobal_set_current(String global_set_current) {
		this.global_set_current = global_set_current;
	}
	public String getApk_dir() {
		return apk_dir;
	}
	public void setApk_dir(String apk_dir) {
		this.apk_dir = apk_dir;
	}

	@Override
	public String toString() {
		// signing must be non-null here, and tasks must be non-null at the loop below, or toString
		// throws NullPointerException; global_set_current is not part of the text.
		StringBuffer s=new StringBuffer("apk_dir="+this.apk_dir+"\naccess_id="+this.access_id+'\n'
				+"access_secret="+access_secret+'\n'+"global_policy="+global_policy+'\n'+"global_info="+global_info+'\n'
				+"global_app_id="+global_app_id+'\n'+"global_publickey="+global_publickey+'\n'+"global_sdk_version="
				+global_sdk_version+'\n'
				+"sign:"+'\n'
				+"keystor="+signing.getStoreFile()+'\n'
				+"alias="+signing.getKeyAlias()+'\n'
				+"task:"+'\n');
		// Each task adds two lines; a task with filename a.apk and channel_id c1 adds
		// "filename=a.apk" then "channel=c1". An empty array leaves "task:" as the last line.
		for(PackeTask task:tasks){
			s.append("filename="+task.filename+'\n');
			s.append("channel="+task.channel_id+'\n');
		}
				
		return s.toString();
	}
	
}
