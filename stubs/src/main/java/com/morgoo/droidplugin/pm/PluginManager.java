/*
 * Stand-in for the DroidPlugin plugin host (not available). It holds no plugins: the host
 * counts as connected, getPackageInfo() is null (not installed) unless a run or test gives a
 * package with setPackageInfo(), and installPackage() is refused with a RemoteException unless
 * a run or test gives the host's result code with setInstallResult().
 */
package com.morgoo.droidplugin.pm;

import android.content.pm.PackageInfo;
import android.os.RemoteException;

public class PluginManager {
	private static final PluginManager instance = new PluginManager();

	private static PackageInfo packageInfo;
	private static Integer installResult;

	public static PluginManager getInstance() {
		return instance;
	}

	/** the package reported as installed (for any name); null: none */
	public static void setPackageInfo(PackageInfo info) {
		packageInfo = info;
	}

	/** the code installPackage returns; null: installing is refused */
	public static void setInstallResult(Integer result) {
		installResult = result;
	}

	public boolean isConnected() {
		return true;
	}

	public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
		return packageInfo;
	}

	public int installPackage(String filepath, int flags) throws RemoteException {
		if (installResult == null) {
			throw new RemoteException("no plugin host");
		}
		return installResult;
	}
}
