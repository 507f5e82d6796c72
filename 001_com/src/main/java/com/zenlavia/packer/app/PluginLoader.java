/*
 * Chooses and starts the plugin framework implementation (a LoaderInstance) for the app. OnInit
 * reads the framework settings; if they name a version newer than the built-in minimum, it copies
 * a dex file from a classpath resource into the plugin directory and loads the named class with
 * PluginClassLoader. Otherwise, or on any failure, it uses BuiltInFrame, calls initLoader and
 * caches the result in frame. update reloads the framework class from the bundled properties with
 * a plain DexClassLoader, replaces frame and writes the new settings. Both paths share
 * getZenlaviaDir and copyToFile.
 */
package com.zenlavia.packer.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlavia.packer.hook.BundleSettings;
import com.zenlavia.packer.hook.PluginClassLoader;
import com.zenlavia.packer.hook.BuiltInFrame;

import dalvik.system.DexClassLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**插件框架加载器
 * 
 *
 */
@SuppressLint("NewApi") 
public class PluginLoader
{
	/**
	 * 存储Bundle的配置,SharedPreferences使用 
	 */
    public static final transient String BUNDLE_SHARED_PREFS      = "bundle_shared_prefs"; 
    /**插件安装目录
     */
	public final static transient String PLUGIN_DIRECTORY =  "zenlavia_plugins";
	/**
	 * The framework in use. It is cached after the first OnInit or a successful update, and later
	 * OnInit calls return it without reloading or calling initLoader again.
	 */
	private LoaderInstance frame=null;
	private static PluginLoader _instance =null;
	/**
	 * Versions are compared with String.compareTo, character by character; for example "2.3.0"
	 * sorts above this value and "2.1.9" below it.
	 */
	private String frameworkVersion="2.2.0";//最低版本
	/**
	 * These three are fallbacks used only by loadFrameworkConfig when the bundled properties leave
	 * a key out; update treats a missing key as an error.
	 */
	private String frameworkPath="assets/packer22001.png";
	private String frameworkLocalName="packer2.2.0.01.jar";
	private String frameworkClassName="com.zenlavia.packer.p.bx";
	/**
	 * Lazy singleton; synchronized so concurrent first calls create a single instance.
	 */
	public static  synchronized PluginLoader getInstance(){
		if(_instance==null)
			_instance=new PluginLoader();
		return _instance;
	}
	
	
	
	  /**读取框架配置
     * 
     */
    private BundleSettings loadFrameworkConfig(Context context) throws IOException
    {
       
        // Starts from the current BundleSettings. Only when its version is missing or sorts below
        // frameworkVersion are the values from the bundled properties resource copied into it.
        BundleSettings result = null;
        result=new BundleSettings(this,context);
        String version=result.getFrameworkVersion();
        //如果配置不存在或版本过旧，从内置配置写入
        if(version==null||version.compareTo(frameworkVersion)<0){
        	Properties p=new Properties();
        	InputStream sub= getClass().getResourceAsStream("/assets/packer.png");
        // With no bundled properties resource the outdated settings are returned unchanged, so
        // OnInit then uses BuiltInFrame.
        if(sub==null) return result;
        	try {
        		p.load(sub);
        	} finally {
        		sub.close();
        	}
        	// framework_version and minSOVersion have no defaults, so a properties file without
        	// them stores null for those settings.
        	String frameworkV= p.getProperty("framework_version");
        	String minSoV=p.getProperty("minSOVersion");
        	String framework_path=p.getProperty("framework_path",frameworkPath);
        	String framework_local_name=p.getProperty("framework_local_name",frameworkLocalName);
        	String framework_class_name=p.getProperty("classname",frameworkClassName);
        	result.setFrameworkVersion(frameworkV);
        	result.setMinSoVersion(minSoV);
        	result.setFrameworkPath(framework_path);
        	result.setFrameworkLocalName(framework_local_name);
        	result.setClassName(framework_class_name);
        }
       
       
        return result;
    }
	/**
	 * 更新Packer框架
	 * key为result 是否更新成功
     * key为msg 提示消息
	 * @param context
	 * @param soversion
	 * @return
	 */
	public Map  update(Context context,String soversion){
		// The map always holds a Boolean under "result" and a message under "msg"; every check
		// returns early with result false and leaves frame and the settings as they were.
		Map map=new HashMap();
		
		InputStream sub= getClass().getResourceAsStream("/assets/packer.png");  
	    if(sub==null){
	       	map.put("result", false);
	       	map.put("msg", "No framework.properties");
	       	return map;
	    }
	    Properties p=new Properties();
	    try {
			p.load(sub);
		} catch (IOException e1) {
		   	map.put("result", false);
           	map.put("msg", "framework.properties load fall");
           	return map;
		} finally {
			try {
				// A failure to close the resource stream is ignored because the properties are
				// already loaded.
				sub.close();
			} catch (IOException e) {
			}
		}
	    String frameworkV= p.getProperty("framework_version");
    	String minSoV=p.getProperty("minSOVersion");
    	String framework_path=p.getProperty("framework_path");
    	String framework_local_name=p.getProperty("framework_local_name");
    	String framework_class_name=p.getProperty("classname");
    	if(frameworkV==null||minSoV==null){
    		map.put("result", false);
           	map.put("msg", "properties has null");
           	return map;
    	}else if(framework_path==null||framework_local_name==null||framework_class_name==null){
    		map.put("result", false);
           	map.put("msg", "properties has null");
           	return map;
    	}else if(frameworkV.compareTo(soversion)<=0){
    		map.put("result", false);
           	map.put("msg", "old "+frameworkV+"<="+soversion);
           	return map;
    	}
    	//检测版本
    	if(frameworkV.compareTo(frameworkVersion)<0){
    		map.put("result", false);
           	map.put("msg", "default "+frameworkV+"<="+frameworkVersion);
           	return map;
    	}
    	File f=new File(this.getZenlaviaDir(context),framework_local_name);
    	String filepath = f.getAbsolutePath();
    	 // An existing file with the local name is reused as-is; the resource is copied only when
    	 // the file is missing.
    	 if (!f.exists()){
    		 InputStream in=this.getClass().getResourceAsStream("/"+framework_path);
             if(in==null){
            	 map.put("result", false);
            	 map.put("msg", "no found dex");
            	 return map;
             }
             try {
				copyToFile(in, f);
				  filepath = f.getAbsolutePath();
             } catch (IOException e) {
            	 map.put("result", false);
            	 map.put("msg", "cope dex fail");
            	 return map;
			}
           
    	 }
    
           // The plugin directory doubles as the optimized-dex output directory. The parent is
           // this class's loader, so the loaded class can be cast to LoaderInstance.
           DexClassLoader dex =new DexClassLoader(filepath, this.getZenlaviaDir(context).getAbsolutePath(), null, this.getClass().getClassLoader());
           try {
			// frame is replaced here, before the settings are written, and initLoader is not
			// called on the new instance in this method.
			frame=(LoaderInstance)dex.loadClass(framework_class_name).newInstance();
		} catch (ClassNotFoundException e) {
        	 map.put("result", false);
        	 map.put("msg", "no found LoaderInstance");
        	 return map;
		} catch (InstantiationException e) {
        	 map.put("result", false);
        	 map.put("msg", "LoaderInstance is error");
        	 return map;
		} catch (IllegalAccessException e) {
        	 map.put("result", false);
        	 map.put("msg", "LoaderInstance is error");
        	 return map;
		}
           
           //更新成功

           BundleSettings result;
           try{
        	   // New settings are recorded only after the class loaded, so a failed update never
        	   // points OnInit at an unloadable class.
        	   result=new BundleSettings(this,context);
           }catch(Exception e){
        	   map.put("result", false);
        	   map.put("msg", "MyProperty init fail");
        	   return map;
           }
           result.setMinSoVersion(minSoV);
           result.setFrameworkPath(framework_path);
           result.setFrameworkVersion(frameworkV);
           result.setFrameworkLocalName(framework_local_name);
           result.setClassName(framework_class_name);
           map.put("result", true);
    	   map.put("msg", "success update to "+frameworkV);
           return map;
	}
	/**
	 * Returns the cached frame when one exists. Otherwise it tries the external framework and
	 * falls back to BuiltInFrame, then calls initLoader once; an exception from initLoader is
	 * printed, and the frame is still cached and returned.
	 */
	public  LoaderInstance OnInit(Context context) {
		if(frame==null){
			Class<?> tmp=null;
			//先尝试装载外部framework
			try {
				 // An IOException from reading the bundled properties is caught below and leads to
				 // BuiltInFrame.
				 BundleSettings result=loadFrameworkConfig(context);
				 String frameworkV=result.getFrameworkVersion();
				 String minSoV=result.getMinSoVersion();
				// The external framework is used only when the stored version sorts strictly above
				// the built-in minimum. Otherwise BuiltInFrame is used.
				if(frameworkV!=null&&this.frameworkVersion.compareTo(frameworkV)<0){
					
					String framework_path=result.getFrameworkPath();
					String framework_local_name=result.getFrameworkLocalName();
					String framework_class_name=result.getClassName();
					    // The dex is looked up by the stored local name in the plugin directory
					    // and is extracted from the classpath resource at framework_path only if
					    // absent.
					    File f=new File(this.getZenlaviaDir(context),framework_local_name);
					    String filepath = f.getAbsolutePath();
				    	 if (!f.exists()){
				    		 InputStream in=this.getClass().getResourceAsStream("/"+framework_path);
				             if(in==null){
				            	 throw new Exception("no found dex");
				             }
				    		 this.copyToFile(in, f);
				    		 filepath = f.getAbsolutePath();
				    	 }
				    
				           // Unlike update, this path loads through PluginClassLoader, with the
				           // same file, output directory and parent.
				           DexClassLoader dex =new PluginClassLoader(filepath, this.getZenlaviaDir(context).getAbsolutePath(), null, this.getClass().getClassLoader());
				           tmp=dex.loadClass(framework_class_name);
				           if(tmp==null)
				        	   throw new Exception("no found class");
							 frame=(LoaderInstance)tmp.newInstance();
				}
				 
			 } catch (Exception e) {
				 // Any failure while loading the external framework is printed, and loading falls
				 // back to BuiltInFrame.
				 e.printStackTrace();
			 }
			// Reached with frame still null when the settings version is not newer, or after a
			// caught failure.
			if(frame==null){
				frame=new BuiltInFrame();
			}
			if(frame!=null)
				try {
					frame.initLoader(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
		 
		}
		return frame;
	}
	/**
	 * Returns filesDir/zenlavia_plugins, creating it if missing; the result of mkdir is not
	 * checked, so a failed creation surfaces later as file errors.
	 */
	public File getZenlaviaDir(Context context) {
		
		File basdir=null;
		//初始化插件目录
		{
			File dir = new File(context.getFilesDir(), PLUGIN_DIRECTORY);
			if (!dir.exists()) dir.mkdir();
			basdir=dir;
		}
		
		return basdir;
	}
	public LoaderInstance getFrame() {
		return frame;
	}
	/**
	 * Asks the PackageManager whether this app's own package has been granted the permission.
	 */
	public static boolean checkPermissions(Context context ,String permission){
		return context.getPackageManager().checkPermission(
				permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * 通过PackageInfo和className获取当前activity对应的ActivityInfo
	 * @param info
	 * @param clazz
	 * @return
	 */
	public ActivityInfo getActivityInfo(PackageInfo info,String clazz) {
		// Exact, case-sensitive match of clazz against each declared activity name; returns null
		// for a null PackageInfo, a null activities array, or no match.
		ActivityInfo[] activitys = null;
		if( info == null ){
			return null;
		}
		activitys = info.activities;
		if( activitys != null ){
			for( int index = 0;index < activitys.length;index++ ){
				if( activitys[index].name.equals(clazz)){
					return activitys[index];
				}
			}
		}
		return null;
	}
	/**
	 * Any existing file is truncated and overwritten from the start.
	 */
	private void copyToFile(InputStream in, File newFile) throws IOException {
	     OutputStream o = null;
	 
	     try {
	    	 // Overwrites newFile in 4 KB chunks. Both streams, including the caller's input, are
	    	 // closed even on failure, and a partly written newFile is deleted.
	    	 o = new BufferedOutputStream(new FileOutputStream(newFile), 4 * 1024);
	    	 byte data[] = new byte[4 * 1024];
	    	 int read = -1;
	    	 while ((read = in.read(data)) != -1) {
	    	 o.write(data, 0, read);
	    	 }
	    	 o.close();
	     } catch (IOException e) {
	    	 newFile.delete();
	    	 throw e;
	     } finally {
		    	 if (in != null) {
		    	 	in.close();
		    	 }
		    	 if (o != null) {
		    	 o.close();
		    	 }
	     }
	 
	}
}
