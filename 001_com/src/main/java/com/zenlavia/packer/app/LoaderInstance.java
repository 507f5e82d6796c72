package com.zenlavia.packer.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zenlavia.packer.proxy.ProxyProvider;
import com.zenlavia.packer.proxy.ProxyService;

import java.util.List;

/**
 * 
 * 实现插件的部分： 先通过 PluginLoader.getInstance().OnInit(app);之后强转成LoaderInstance实现以下接口（请务完全实）
 *            实现宿主部分：之间请 通过 PluginLoader.getInstance().OnInit(app);强转成LoaderInstance来操作
 * 
 */
public interface LoaderInstance {
	/**
	 * 初始化Loader
	 */
	LoaderInstance initLoader(Context application) throws BundleException;
	/**
	 * @Desc 是不是插件
	 */
	boolean isPlug();
	boolean isDebug(Context context);
	/**
	 * @Desc 是不是插件进程
	 */
	boolean isPlugProcess();
	/**
	 * @Desc 获取Application
	 */
	Context getApplicatoin();
	/**
	 * @Desc 获取host的包配置信息
	 */
	PackageInfo getHostPackageInfo();
	/**
	 * @Desc 获取默认版本
	 */
	int getDefault();
	/**
	 * @Desc 获取当前版本
	 */
	int getCurrent();
	/**
	 * @Desc 获取代理activity类名
	 */
	String proxyActivity();
	/**
	 * @Desc 获取代理service类名
	 */
	String proxyService();
	

	/**
	 * Backs PProxyProvider, which treats a null manager as no provider and returns 0 or null.
	 */
	ProxyProvider getProviderManager();
	
	/**
	 * Backs PProxyService. With a null manager its callbacks fall back to the Service defaults.
	 */
	ProxyService getServiceManager();
	/**
	 * @Desc 获取插件信息
	 */
	PlugInfo getPlugInfo();
	/**
	 * @Desc 获取宿主信息
	 */
	PlugInfo getHostPlugInfo();
	/**
	 * @Desc 获取使用过的版本
	 */
	List<Integer> getRevisions();
	/**
	 * @Desc 清除所有
	 */
	void purgeAll();
	/**
	 * @Desc 清除指定版本
	 */
	void purge(int revision);
	/**
	 * @Desc 指定默认版本
	 */
	boolean setDefault(int revision);
	/**
	 * @Desc 设置几秒闪退的插件无效
	 */
	void setCrashMonitorTime(int time);
	/**
	 * @Desc 重置当前版本到默认版本
	 */
	boolean reset();
	/**
	 * @Desc 重置当前版本
	 */
	void resetCurrent();
	/**
	 * @Desc 更新
	 */
	void update(String url,boolean autoRevision,UpdateCallback callback);
	
	void update(String url,boolean setDefaultWright,boolean autoRevision,UpdateCallback callback);
	/**
	 * @Desc 为插件附加基础Context
	 */
	boolean plugAttachBaseContext(Context app,Context baseContext);
	/**
	 * @Desc 加载Application
	 */
	boolean loadPluginApplication(Context app);
}
