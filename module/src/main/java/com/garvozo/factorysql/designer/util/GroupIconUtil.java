package com.garvozo.factorysql.designer.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * <p>
 * Provides convenience functions to reduce application code
 * around getting Transaction Group associated icons.
 * <p>
 * Simple utility methods to preserve use of cache. Enforces 
 * icon naming convention.
 */
public class GroupIconUtil {
	
	// Cache to store loaded icons
	private static Map<String, ImageIcon> cache = 
			new HashMap<String, ImageIcon>();
	
	// Common size suffixes and file extension
	public static final String S_16 = "16";
	public static final String S_32 = "32";
	public static final String F_PNG = ".png";
	
	private GroupIconUtil() {
		// "Static" Utility Class
	}
	
	/**
	 * Builds "name_size.png", or "name.png" when size is null; "group" with S_16 gives
	 * "group_16.png", looked up under "images/".
	 */
	public static ImageIcon getIcon(String name, String size) {
		return GroupIconUtil.getRootIcon(
				String.format("%s%s%s",
					name, 
					size == null ? "" : "_" + size, 
					GroupIconUtil.F_PNG));
	}
	
	public static ImageIcon getCustomIcon(String name) {
		return cache.get(name);
	}
	
	/**
	 * Custom icons share the resource cache, so a name equal to a resource path such as
	 * "group_16.png" replaces that icon for getIcon too.
	 */
	public static void putCustomIcon(String name, ImageIcon icon) {
		cache.put(name, icon);
	}

	// Attempt to load from resource
	public static ImageIcon getRootIcon(String path) {
		// Only icons that load are cached; a missing resource returns null and is searched for
		// again on every call.
		ImageIcon icon = cache.get(path);
		if(icon == null) {
			URL url = GroupIconUtil.class.getClassLoader().getResource("images/" + path);
			if(url != null) {
				icon = new ImageIcon(url);
				cache.put(path, icon);
			}
		}
		return icon;
	}
	
}
