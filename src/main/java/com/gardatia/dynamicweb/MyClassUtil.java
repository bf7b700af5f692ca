/*
 * Lists the classes of a package and all of its subpackages by asking the context class loader for
 * every location of that package path. Directories are walked recursively and jar entries are
 * filtered by prefix. Every name found is then loaded, and classes that fail to load are skipped.
 * Any protocol other than file or jar adds nothing.
 */
package com.gardatia.dynamicweb;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 类扫描工具
 * 
 *
 */
public class MyClassUtil {

	/**
	 * 获取包及其子包下的所有类(目录与jar中), 通过当前线程的上下文类加载器加载, 加载失败的类被略过
	 * @param basepkg 包名
	 * @return 类列表
	 */
	public static List<Class<?>> getClassesUnderPackage(String basepkg) {
		List<Class<?>> list = new ArrayList<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Resource lookups use slashes, so com.a.b becomes com/a/b.
		String pkgPath = basepkg.replace('.', '/');
		try {
			Enumeration<URL> urls = loader.getResources(pkgPath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				List<String> names = new ArrayList<>();
				if ("file".equals(url.getProtocol())) {
					collectClassNames(new File(url.toURI()), basepkg, names);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String entryName = entries.nextElement().getName();
						// The trailing slash keeps a sibling such as com/foox out of a scan of
						// com/foo. Nested entries match too, so subpackages are included.
						if (entryName.startsWith(pkgPath + "/") && entryName.endsWith(".class")) {
							// Drops ".class" (six characters) and turns slashes into dots, so
							// com/a/B.class becomes com.a.B.
							names.add(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
						}
					}
				}
				for (String name : names) {
					try {
						list.add(loader.loadClass(name));
					} catch (Throwable e) {
						// 加载失败的类被略过
					}
				}
			}
		} catch (Exception e) {
			// 无法读取的位置被略过
		}
		return list;
	}

	private static void collectClassNames(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Each directory adds one segment to the package name, so directory x under com.a
				// yields names in com.a.x.
				collectClassNames(file, new StringBuilder(pkg).append(".").append(file.getName()).toString(), names);
			} else if (file.getName().endsWith(".class")) {
				String simple = file.getName().substring(0, file.getName().length() - 6);
				names.add(new StringBuilder(pkg).append(".").append(simple).toString());
			}
		}
	}
}
