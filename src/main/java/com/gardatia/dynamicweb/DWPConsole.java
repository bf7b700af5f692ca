/*
 * Loads a JSON configuration once at startup and turns it into shared runtime state held by one
 * lazily created console object. That state covers maps that route request keys and URL paths to
 * TaskProcessor classes, a set of data sources with a default, and upload directories. init reads
 * the file, then fills each area in a fixed order (project and optional initializer, task
 * processors, data sources, file upload) and finally runs the initializer's init hook. The getters
 * only read what init built, so they return null or empty results until init has run. destroy
 * calls the initializer's destroy hook first, then closes the loaded data sources and clears the
 * processor key map.
 */
package com.gardatia.dynamicweb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: DWPConsole
 * @Description: DWP console class. Load and store initial system from dwpconfig.json. 
 *
 */
public class DWPConsole {
	
	/**
	 * Logged by init together with the release date constant below.
	 */
	public final static int DWP_Version = 14;
	
	public final static String DWP_Version_Date = "2018-5-4";
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Singleton mode holder
	 */
	private static DWPConsole instance = null;
	/**
	 * Get DWPConsole instance
	 * @return
	 */
	public static DWPConsole getInstance() {
		// Creates the console on the first call; later calls return the same object, whose state
		// stays empty until init fills it.
		if (instance == null) {
			instance = new DWPConsole();
		}
		return instance;
	}
	/**
	 * Private constructor for singleton mode
	 */
	private DWPConsole() {}
	
	/**
	 * When set before init, this file is read and the classpath lookup of dwpconfig.json is
	 * skipped.
	 */
	private File configFile;
	
	/**
	 * Holds the parsed configuration; stays null when init fails to locate, read or parse the
	 * file.
	 */
	private JSONObject configJson;
	
	/**
	 * Map for TaskProcessors which have no annotations on the class
	 */
	private Map<String, String> mapTaskProcessor;
	/**
	 * Map for TaskProcessor annotations
	 */
	private Map<String, ProcessorAnnInfo> mapPrsAnnInfo;
	
	/**
	 * Analysis the annotations of TaskProcessor class
	 * @param cls
	 * @return
	 */
	private List<ProcessorAnnInfo> analysisClassProcessorAnno(Class<?> cls) {
		// Collects one entry per qualifying public method, and getMethods includes inherited
		// public ones. An empty result tells init to register the class by simple name instead.
		List<ProcessorAnnInfo> list = new ArrayList<>();
		ProcessorAnno annoCls = cls.getAnnotation(ProcessorAnno.class);
		if (annoCls == null) {
			return list;
		}
		
		// The class-level value must be empty or start with a slash; otherwise no method of this
		// class is mapped by path.
		if (!("".equals(annoCls.value()) || annoCls.value().startsWith("/"))) {
			return list;
		}
		
		String clsUrl = annoCls.value().trim();
		// A trailing slash is dropped so that joining with a method path, which starts with a
		// slash, gives one separator; for example, class "/user/" becomes "/user".
		if (clsUrl.endsWith("/")) {
			clsUrl = clsUrl.substring(0, clsUrl.length() - 1);
		}
		for (Method method : cls.getMethods()) {
			ProcessorAnno annoMtd = method.getAnnotation(ProcessorAnno.class);
			
			// Method paths must be non-empty and absolute; methods with other values are skipped
			// silently.
			if (annoMtd == null || "".equals(annoMtd.value())) {
				continue;
			}
			
			if (!annoMtd.value().startsWith("/")) {
				continue;
			}
			
			// Only handlers returning nothing, a String or a byte array qualify; "[B" is the JVM
			// name of byte[].
			String reTypeName = method.getReturnType().getName();
			if (!("void".equals(reTypeName)
					|| "java.lang.String".equals(reTypeName)
					|| "[B".equals(reTypeName)
					)) {
				continue;
			}
			
			String mtdUrl = annoMtd.value().trim();
			// A lone "/" is kept so it maps the class root. With class "/user", method "/" gives
			// "/user/", while method "/list/" becomes "/list" and gives "/user/list".
			if (!"/".equals(mtdUrl) && mtdUrl.endsWith("/")) {
				mtdUrl = mtdUrl.substring(0, mtdUrl.length() - 1);
			}
			ProcessorAnnInfo info = new ProcessorAnnInfo();
			info.setPathInfo(clsUrl + mtdUrl);
			info.setClassPath(cls.getName());
			info.setClassName(cls.getSimpleName());
			info.setMethodName(method.getName());
			info.setReturnType(reTypeName);
			//Target request method
			if ("".equals(annoMtd.requestMethod()) && !"".equals(annoCls.requestMethod())) {
				info.setRequestMethod(annoCls.requestMethod());
			} else {
				info.setRequestMethod(annoMtd.requestMethod());
			}
			//Target request encoding
			if ("".equals(annoMtd.requestEncoding()) && !"".equals(annoCls.requestEncoding())) {
				info.setRequestEncoding(annoCls.requestEncoding());
			} else {
				info.setRequestEncoding(annoMtd.requestEncoding());
			}
			//Target response encoding
			if ("".equals(annoMtd.responseEncoding()) && !"".equals(annoCls.responseEncoding())) {
				info.setResponseEncoding(annoCls.responseEncoding());
			} else {
				info.setResponseEncoding(annoMtd.responseEncoding());
			}
			//Target response type
			if ("".equals(annoMtd.responseType()) && !"".equals(annoCls.responseType())) {
				info.setResponseType(annoCls.responseType());
			} else {
				info.setResponseType(annoMtd.responseType());
			}
			//Target ALLOW CORS
			info.setAllowCORS(annoCls.allowCORS() || annoMtd.allowCORS());
			
			list.add(info);
		}
		
		return list;
	}
	
	/**
	 * Set the dwpconfig.json file
	 * @param configFile
	 */
	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}
	
	/**
	 * Get the JSONObject of config info
	 * @return
	 */
	public JSONObject getConfigJson() {
		return configJson;
	}
	/**
	 * Load and store initial system info from dwpconfig.json
	 */
	public void init() {
		logger.info("DWPConsole verson: " + DWPConsole.DWP_Version + ", date: " + DWPConsole.DWP_Version_Date);
		logger.info("load config file from classpath:/dwpconfig.json");
		try {
			// The classpath root is searched only when no file was set beforehand. A missing
			// resource makes toURI throw on a null URL, and the catch below logs it.
			if (configFile == null) {
				configFile = new File(DWPConsole.class.getResource("/dwpconfig.json").toURI());
				if (!configFile.exists() || !configFile.isFile()) {
					logger.error("classpath:/dwpconfig.json is not exist or is not file");
					return;
				}
			}
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Reads as UTF-8. Lines are trimmed and concatenated with no separator, so the JSON
			// must not depend on line breaks or on spaces at line ends.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), "utf-8"));
			while ( (line = br.readLine()) != null ) {
				String trimLine = line.trim();
				if (trimLine.startsWith("/*")) {
					continue;
				}
				sb.append(trimLine);
			}
			br.close();
			configJson = JSONObject.fromObject(sb.toString());
		} catch (Exception e) {
			// Any failure while locating, reading or parsing ends init here, so no section below
			// runs and no initializer is called.
			logger.error("load config file error: " + e.getMessage(), e);
			return;
		}
		if (configJson.has("project")) {
			JSONObject project = configJson.getJSONObject("project");
			if (project.has("name")) {
				logger.info("====" + project.getString("name") + "====");
			}
			if (project.has("version")) {
				logger.info("====" + project.getString("version") 
				+ (project.has("date") ? ", " + project.getString("date") : "") + "====");
			}
			if (project.has("sysInitorCls")) {
				String sysInitorCls = project.getString("sysInitorCls");
				try {
					// The initializer needs a public no-arg constructor. A load failure is logged;
					// a load or type failure leaves sysInitor null.
					Object objsysinitor = Class.forName(sysInitorCls).newInstance();
					if (objsysinitor != null && objsysinitor instanceof SysInitorIntf) {
						sysInitor = (SysInitorIntf) objsysinitor;
					}
				} catch (Exception e) {
					logger.error("load sysInitorCls error: " + sysInitorCls + ", " + e.getMessage(), e);
					sysInitor = null;
				}
			}
		}
		logger.info("WebRoot dir: " + GlobalUtils.getWebRoot().getPath());
		
		// Both processor maps are created only when this section exists; without it they stay null
		// and the lookup methods return null.
		if (configJson.has("taskprocessor")) {
			mapTaskProcessor = new HashMap<>();
			mapPrsAnnInfo = new HashMap<>();
			JSONObject taskprocessor = configJson.getJSONObject("taskprocessor");
			if (taskprocessor.has("keyParamName")) {
				// Writes a static field of TaskProcessServlet, so the new key parameter name
				// applies process-wide.
				TaskProcessServlet.KEY_PARAM_NAME = taskprocessor.getString("keyParamName");
				logger.info("key parameter name: " + TaskProcessServlet.KEY_PARAM_NAME);
			}
			if (taskprocessor.has("singleInstance")) {
				// The cache map is created only when this flag is true, which
				// getProcessorSingleInstance relies on before touching it.
				singleInstance = taskprocessor.getBoolean("singleInstance");
				logger.info("TaskProcessor single instance: " + singleInstance);
				if (singleInstance) {
					mapProcessorSingleInstances = new HashMap<>();
				}
			}
			if (taskprocessor.has("basepkg")) {
				List<String> basepkgList = new ArrayList<>();
				try {
					// basepkg may be a JSON array or a single string. getJSONArray throws for a
					// string, and the catch then reads the value as one package name.
					JSONArray basepkgArray = taskprocessor.getJSONArray("basepkg");
					for (int i = 0; i < basepkgArray.size(); i++) {
						basepkgList.add(basepkgArray.getString(i));
					}
				} catch (Exception e) {
					basepkgList.add(taskprocessor.getString("basepkg"));
				}
				
				List<Class<?>> allClsList = new ArrayList<>();
				for (String basepkg : basepkgList) {
					logger.info("scan TaskProcessors under package: " + basepkg);
					List<Class<?>> tmpClsList = MyClassUtil.getClassesUnderPackage(basepkg);
					if (GlobalUtils.isEmpty(tmpClsList)) {
						continue;
					}
					allClsList.addAll(tmpClsList);
				}
				
				if (!allClsList.isEmpty()) {
					for (Class<?> cls : allClsList) {
						// Classes without a simple name, such as anonymous ones, are skipped.
						if (GlobalUtils.isEmpty(cls.getSimpleName())) {
							continue;
						}
						try {
							// Each candidate is instantiated once only to test that it is a
							// TaskProcessor, and the object is discarded. Classes without an
							// accessible no-arg constructor fail here and are skipped.
							Object objInst = cls.newInstance();
							if (objInst == null || !(objInst instanceof TaskProcessor)) {
								continue;
							}
						} catch (Exception e) {
							continue;
						}
						List<ProcessorAnnInfo> prsannoList = analysisClassProcessorAnno(cls);
						
						// Path-mapped methods go into mapPrsAnnInfo keyed by full path, and a
						// later class overwrites an earlier one on the same path. Classes with no
						// such method are registered by simple name in mapTaskProcessor.
						if (!prsannoList.isEmpty()) {
							for (ProcessorAnnInfo info : prsannoList) {
								mapPrsAnnInfo.put(info.getPathInfo(), info);
							}
						} else {
							mapTaskProcessor.put(cls.getSimpleName(), cls.getName());
						}
					}
				}
			}
			if (taskprocessor.has("mapper")) {
				JSONArray array = taskprocessor.getJSONArray("mapper");
				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						String str = array.getString(i);
						// Each entry has the form key=fully.qualified.Class. Entries that don't
						// split into exactly two parts, or whose key a scanned class already took,
						// are ignored, so scanned classes win over mapper entries.
						String[] strs = str.split("\\=");
						if (strs.length == 2 && !mapTaskProcessor.containsKey(strs[0])) {
							try {
								Object objInst = Class.forName(strs[1]).newInstance();
								if (objInst != null && objInst instanceof TaskProcessor) {
									mapTaskProcessor.put(strs[0], strs[1]);
								}
							} catch (Exception e) {
								logger.error("load mapper class error: " + str + ", " + e.getMessage(), e);
							}
						}
					}
				}
			}
			int mapsize = mapTaskProcessor.size();
			if (mapsize > 0) {
				logger.info("mapTaskProcessor size: " + mapsize);
				for (Entry<String, String> entry : mapTaskProcessor.entrySet()) {
					logger.info("  " + entry.getKey() + " -> " + entry.getValue());
				}
			}
			mapsize = mapPrsAnnInfo.size();
			if (mapsize > 0) {
				logger.info("mapPrsAnnInfo size: " + mapsize);
				for (Entry<String, ProcessorAnnInfo> entry : mapPrsAnnInfo.entrySet()) {
					logger.info("  " + entry.getValue().toString());
				}
			}
		}

		if (configJson.has("datasource")) {
			JSONArray dsArray = configJson.getJSONArray("datasource");
			mapDataSource = new HashMap<String, DataSource>();
			if (dsArray.size() > 0) {
				for (int i = 0; i < dsArray.size(); i++) {
					JSONObject dsJson = dsArray.getJSONObject(i);
					// Only an explicit enabled:false skips an entry; a missing flag means enabled.
					if (dsJson.has("enabled") && dsJson.getBoolean("enabled") == false) {
						continue;
					}
					DataSource dataSource = new DataSource();
					if (dsJson.has("id")) {
						dataSource.setId(dsJson.getString("id"));
					}
					if (dsJson.has("type")) {
						dataSource.setType(dsJson.getString("type"));
					}
					if (dsJson.has("default")) {
						dataSource.setDefaultDS(dsJson.getBoolean("default"));
					}

					if (dsJson.has("showsql") && dsJson.getBoolean("showsql") == false) {
						// A showsql:false on any entry turns SQL display off for the whole
						// process, whatever the other entries say.
						DWPHelper.showSql = false;// 全局变量：SQL是否显示
					}
					if (dsJson.has("driver")) {
						dataSource.setDriver(dsJson.getString("driver"));
					}
					if (dsJson.has("url")) {
						dataSource.setUrl(dsJson.getString("url"));
					}
					if (dsJson.has("user")) {
						dataSource.setUser(dsJson.getString("user"));
					}
					if (dsJson.has("pass")) {
						dataSource.setPass(dsJson.getString("pass"));
					}
					if (dsJson.has("poolParams")) {
						JSONObject poolParams = dsJson.getJSONObject("poolParams");
						if (poolParams.has("initialSize")) {
							dataSource.setInitialSize(poolParams.getInt("initialSize"));
						}
						if (poolParams.has("maxIdle")) {
							dataSource.setMaxIdle(poolParams.getInt("maxIdle"));
						}
						if (poolParams.has("minIdle")) {
							dataSource.setMinIdle(poolParams.getInt("minIdle"));
						}
						if (poolParams.has("maxActive")) {
							dataSource.setMaxActive(poolParams.getInt("maxActive"));
						}
						if (poolParams.has("maxWait")) {
							dataSource.setMaxWait(poolParams.getInt("maxWait"));
						}
					}

					// Entries failing valid() are dropped, and a valid one with a repeated id
					// replaces the earlier one in the map. The first valid entry marked default
					// becomes dsDefault.
					if (dataSource.valid()) {
						mapDataSource.put(dataSource.getId(), dataSource);
						if (dsDefault == null && dataSource.isDefaultDS()) {
							dsDefault = dataSource;
						}
					}
				}
			}
			if (!mapDataSource.isEmpty()) {
				logger.info("DataSource size: " + mapDataSource.size());
				Set<Entry<String, DataSource>> entrySet = mapDataSource.entrySet();
				for (Entry<String, DataSource> entry : entrySet) {
					logger.info("  " + entry.getKey() + "=" + entry.getValue().getUrl());
					// If no entry was marked default, the first one in HashMap iteration order is
					// taken, which need not match the config order.
					if (dsDefault == null) {
						dsDefault = entry.getValue();
					}
				}
			}
		}

		if (configJson.has("fileupload")) {
			try {
				JSONObject fileupload = configJson.getJSONObject("fileupload");
				// basedir is resolved under the web root and defaults to "uploadfiles"; a tmp
				// subdirectory is created inside it.
				String basedir = fileupload.has("basedir") ? fileupload.getString("basedir") : "uploadfiles";
				fplBaseDir = new File(GlobalUtils.getWebRoot(), basedir);
				if (!fplBaseDir.exists() || !fplBaseDir.isDirectory()) {
					fplBaseDir.mkdirs();
				}
				File tmpdir = new File(fplBaseDir, "tmp");
				if (!tmpdir.exists() || !tmpdir.isDirectory()) {
					tmpdir.mkdir();
				}
				// Reformatting is on unless the config sets format to false.
				fplFormat = fileupload.has("format") ? fileupload.getBoolean("format") : true;
				if (fileupload.has("subdirs")) {
					JSONArray subdirs = fileupload.getJSONArray("subdirs");
					if (subdirs.size() > 0) {
						fplSubDirsMap = new HashMap<>();
						for (int i = 0; i < subdirs.size(); i++) {
							JSONObject subdir = subdirs.getJSONObject(i);
							String subdirid = subdir.has("id") ? subdir.getString("id") : "";
							String subdirpath = subdir.has("dir") ? subdir.getString("dir") : "";
							// A subdir entry needs both a non-empty id and a non-empty dir; other
							// entries are skipped.
							if (!("".equals(subdirid) || "".equals(subdirpath))) {
								File subdirfile = new File(fplBaseDir, subdirpath);
								if (!subdirfile.exists() || !subdirfile.isDirectory()) {
									subdirfile.mkdirs();
								}
								fplSubDirsMap.put(subdirid, subdirfile);
							}
						}
					}
				}
			} catch (Exception e) {
				// On any error the whole upload setup is reset, so getFplBaseDir returns null and
				// getUploadFileSaveDir returns null for every id.
				logger.error("config fileupload error: " + e.getMessage(), e);
				fplBaseDir = null;
				fplFormat = false;
				fplSubDirsMap = null;
			}
			if (fplBaseDir != null) {
				logger.info("====FileUpload info: format=" + fplFormat + ", subDirSize="
						+ (fplSubDirsMap != null ? fplSubDirsMap.size() : 0));
				logger.info("BaseDir: " + fplBaseDir.getPath());
				if (fplSubDirsMap != null && !fplSubDirsMap.isEmpty()) {
					Set<Entry<String, File>> entrySet = fplSubDirsMap.entrySet();
					for (Entry<String, File> entry : entrySet) {
						logger.info(entry.getKey() + ": " + entry.getValue().getPath());
					}
				}
			}
		}
		
		// The initializer runs last, after processors, data sources and upload directories are set
		// up, so its init can use them.
		if (sysInitor != null) {
			sysInitor.init();
		}
	}
	/**
	 * Get the directory to save multi-part uploaded file
	 * @param subdirId
	 * @return
	 */
	public File getUploadFileSaveDir(String subdirId) {
		// An empty id selects the base directory. An unknown id, or no configured subdirs, gives
		// null.
		if (GlobalUtils.isEmpty(subdirId)) {
			return fplBaseDir;
		}
		if (fplSubDirsMap == null || fplSubDirsMap.isEmpty()) {
			return null;
		}
		return fplSubDirsMap.get(subdirId);
	}
	/**
	 * Get the array of subdir ids
	 * @return
	 */
	public String[] getUploadFileSaveSubDirIds() {
		if (fplSubDirsMap == null || fplSubDirsMap.isEmpty()) {
			return new String[]{};
		}
		Set<String> keyset = fplSubDirsMap.keySet();
		// Ids are copied in HashMap iteration order, not in config order.
		String[] dirIds = new String[keyset.size()];
		Iterator<String> iterator = keyset.iterator();
		int n = 0;
		while (iterator.hasNext()) {
			dirIds[n] = iterator.next();
			n++;
		}
		return dirIds;
	}
	/**
	 * Get multi-part uploaded file base directory
	 * @return
	 */
	public File getFplBaseDir() {
		return fplBaseDir;
	}
	/**
	 * Get whether reformat multipart uploaded file
	 * @return
	 */
	public boolean isFplFormat() {
		return fplFormat;
	}
	/**
	 * Default DataSource
	 */
	private DataSource dsDefault;
	/**
	 * Map to store DataSource
	 */
	private Map<String, DataSource> mapDataSource;
	/**
	 * Get one connection of default DataSource
	 * @return
	 */
	public DBConnection getOneConnection() {
		// Returns null when no valid data source was loaded.
		if (dsDefault == null) {
			return null;
		}
		return dsDefault.getOneConnection();
	}
	/**
	 * Get one connection of the specified DataSource
	 * @param dataSourceId
	 * @return
	 */
	public DBConnection getOneConnection(String dataSourceId) {
		if (mapDataSource == null || mapDataSource.isEmpty()) {
			return null;
		}
		DataSource dataSource = mapDataSource.get(dataSourceId);
		if (dataSource == null) {
			return null;
		}
		return dataSource.getOneConnection();
	}
	/**
	 * Get class path of TaskProcessor by key
	 * @param key
	 * @return
	 */
	public String getFullClass(String key) {
		if (mapTaskProcessor == null || mapTaskProcessor.isEmpty()) {
			return null;
		}
		// Only the part before the first dot is the lookup key; for example, "order.save" looks up
		// "order".
		String sk = key.indexOf('.') == -1 ? key : key.split("\\.")[0];
		if (!mapTaskProcessor.containsKey(sk)) {
			return null;
		}
		return mapTaskProcessor.get(sk);
	}
	/**
	 * Whether to reuse a single instance of each TaskProcessor class
	 */
	private boolean singleInstance = false;
	/**
	 * TaskProcessor single instances
	 */
	private Map<String, TaskProcessor> mapProcessorSingleInstances;
	/**
	 * Get the ProcessorAnnoInfo by pathInfo
	 * @param pathInfo
	 * @return
	 */
	public ProcessorAnnInfo getProcessorAnnoInfo(String pathInfo) {
		if (mapPrsAnnInfo == null || mapPrsAnnInfo.isEmpty()) {
			return null;
		}
		return mapPrsAnnInfo.get(pathInfo);
	}
	/**
	 * Get single instance of TaskProcessor class
	 * @param clsPath
	 * @return
	 */
	public synchronized TaskProcessor getProcessorSingleInstance(String clsPath) {
		TaskProcessor instance = null;
		// The method is synchronized, so while singleInstance is on, concurrent callers share one
		// cached instance per class path. When it is off, every call creates a new processor.
		if (singleInstance) {
			instance = mapProcessorSingleInstances.get(clsPath);
			if (instance != null) {
				return instance;
			}
		}
		try {
			instance = (TaskProcessor) Class.forName(clsPath).newInstance();
			if (singleInstance) {
				mapProcessorSingleInstances.put(clsPath, instance);
			}
			return instance;
		} catch (Exception e) {
			// Load, construction or cast failures are logged, and the method returns null.
			logger.error("New processor instance error: " + e.getMessage(), e);
		}
		return null;
	}
	/**
	 * Multi-part upload file save directory
	 */
	private File fplBaseDir;
	/**
	 * Whether to reformat uploaded files
	 */
	private boolean fplFormat = true;
	/**
	 * Multi-part upload file save subdirectories map
	 */
	private Map<String, File> fplSubDirsMap;
	/**
	 * Custom system initializer, called at the end of init and at the start of destroy
	 */
	private SysInitorIntf sysInitor;
	/**
	 * Destroy instance of singleton mode, close all DataSource
	 */
	public void destroy() {
		// The initializer's destroy runs before the data sources close, so it can still use
		// connections.
		if (sysInitor != null) {
			sysInitor.destroy();
		}
		logger.info("start to destroy datasource connection...");
		if (mapDataSource != null && !mapDataSource.isEmpty()) {
			Set<Entry<String, DataSource>> entrySet = mapDataSource.entrySet();
			for (Entry<String, DataSource> entry : entrySet) {
				entry.getValue().destroy();
				logger.info("  " + entry.getKey() + " closed.");
			}
			// The map is emptied after each source is closed, so a second destroy call finds
			// nothing left to close.
			mapDataSource.clear();
		}
		if (mapTaskProcessor != null && !mapTaskProcessor.isEmpty()) {
			mapTaskProcessor.clear();
		}
	}
}
