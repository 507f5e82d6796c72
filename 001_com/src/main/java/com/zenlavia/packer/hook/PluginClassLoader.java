package com.zenlavia.packer.hook;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's or framework's dex; classes are looked up in the parent first.
 */
public class PluginClassLoader extends DexClassLoader {
	public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
		super(dexPath, optimizedDirectory, librarySearchPath, parent);
	}
}
