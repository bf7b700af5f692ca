/*
 * Accepts multipart uploads and writes each file part into a configured directory, answering with
 * JSON. doGet lists the sub directory ids a client may choose from. doPost parses the request with
 * Commons FileUpload and takes the target directory from the first saveDir form field. It names
 * each file by the gnrNewFileName scheme or keeps its original name, and rejects names that leave
 * the directory or carry a server page extension. It then writes the file and reports its URL
 * relative to the web root.
 */
package com.gardatia.dynamicweb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 上传文件保存服务
 * 
 */
@WebServlet(value = "/fileupload.svlt")
public class FileuploadServlet extends HttpServlet{
	private static final long serialVersionUID = 1833727144850716744L;

	/**
	 * 获取可用于保存上传文件的子目录列表
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("application/json; charset=UTF-8");
		
		// An empty id array is reported as a failure rather than as an empty list, so clients must
		// check succ before reading saveDirs.
		String[] subDirIds = DWPConsole.getInstance().getUploadFileSaveSubDirIds();
		JSONObject json = new JSONObject();
		if (subDirIds.length > 0) {
			json.put("succ", true);
			json.put("saveDirs", subDirIds);
		} else {
			json.put("succ", false);
			json.put("stmt", "No sub dir found for upload file save.");
		}
		resp.getWriter().println(json.toString());
	}
	
	/**
	 * Builds the stored name from the MD5 of the base name, a dash, the upload time formatted as
	 * yyyyMMddHHmmss, and the extension if there is one. Two uploads of the same base name in the
	 * same second get the same name, and doPost then replaces the earlier file.
	 */
	private String gnrNewFileName(String oldName, String fileExt) {
		String strMd5 = GlobalUtils.md5Encode(oldName);
		String strDate = GlobalUtils.timeToDateString(System.currentTimeMillis(), "yyyyMMddHHmmss");
		return new StringBuilder(strMd5)
				.append("-")
				.append(strDate)
				.append(GlobalUtils.isEmpty(fileExt) ? "" : new StringBuilder(".").append(fileExt).toString())
				.toString();
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * trailing separator keeps a sibling such as /data/uploads2 from passing as inside
	 * /data/uploads.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	// 容器会执行web根目录下的这些文件, 不保存
	private static final List<String> SERVER_PAGE_EXTS = Arrays.asList("jsp", "jspx", "jspf");

	/**
	 * The second element of getFileNameAndExt is taken as the extension and is trimmed and
	 * lower-cased, so A.JSP and x.Jspf are both caught.
	 */
	private boolean isServerPage(File file) {
		return SERVER_PAGE_EXTS.contains(GlobalUtils.getFileNameAndExt(file.getName())[1].trim().toLowerCase());
	}

	/**
	 * Cuts the web root path plus one separator off the front of the file path and turns
	 * backslashes into slashes. For example, root /srv/web and file /srv/web/up/a.png give
	 * up/a.png. The file path must start with the root path.
	 */
	private String getFileUrl(File webRootDir, File file) {
		String path_wrd = webRootDir.getPath();
		String path_file = file.getPath();
		String str = path_file.substring(path_wrd.length() + 1);
		return str.replace('\\', '/');
	}
	
	/**
	 * 上传文件保存
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("application/json; charset=UTF-8");
		boolean isMultipart = ServletFileUpload.isMultipartContent(req);
		if (!isMultipart) {
			JsonResult result = new JsonResult(false, "not multi content type.");
			resp.getWriter().println(result.toJson());
			return;
		}
		
		File saveDir = DWPConsole.getInstance().getFplBaseDir();
		if (!saveDir.exists()) {
			JsonResult result = new JsonResult(false, new StringBuilder("save directory is not exist: ").append(saveDir.getPath()).toString());
			resp.getWriter().println(result.toJson());
			return;
		}

		File tmpDir = new File(saveDir, "tmp");
		if (!tmpDir.exists()) {
			JsonResult result = new JsonResult(false, new StringBuilder("tmp directory is not exist: ").append(tmpDir.getPath()).toString());
			resp.getWriter().println(result.toJson());
			return;
		}
		
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Parts up to 5 MB stay in memory and larger ones are spooled to tmpDir, which is why
		// tmpDir must exist before parsing.
		factory.setSizeThreshold(1024 * 1024 * 5);
		factory.setRepository(tmpDir);
		ServletFileUpload upload = new ServletFileUpload(factory);
		try {
			List<FileItem> items = upload.parseRequest(req);
			
			if (GlobalUtils.isEmpty(items)) {
				JsonResult result = new JsonResult(false, "no file items found.");
				resp.getWriter().println(result.toJson());
				return;
			}
			
			File dftSaveDir = saveDir;
			for (FileItem item : items) {
				// Only the first saveDir field counts; without one, files go to the base
				// directory.
				if (item.isFormField() && "saveDir".equals(item.getFieldName())) {
					dftSaveDir = DWPConsole.getInstance().getUploadFileSaveDir(item.getString());
					break;
				}
			}
			
			List<SavedFileInfo> list_savedFileInfo = new ArrayList<SavedFileInfo>();
			for (FileItem item : items) {
				if (item.isFormField()) {
					continue;
				}
				
				String filePath = item.getName();
				//若没有上传文件内容,或上传文件的长度为0
				SavedFileInfo savedFileInfo = new SavedFileInfo();
				savedFileInfo.setSize(item.getSize());
				// Empty or zero-length parts still get an entry, so the response lists one result
				// per file part.
				if ("".equals(filePath) || savedFileInfo.getSize() == 0) {
					savedFileInfo.setOldName("");
					savedFileInfo.setNewName("");
					savedFileInfo.setStatus("No upload file info or is empty.");
					list_savedFileInfo.add(savedFileInfo);
					continue;
				}
				
				String[] nameandext = GlobalUtils.getFileNameAndExt(filePath);
				// Rebuilds the original name from base name and extension, adding the dot only
				// when an extension exists.
				savedFileInfo.setOldName(new StringBuilder(nameandext[0]).append("".equals(nameandext[1]) ? "" : new StringBuilder(".").append(nameandext[1]).toString()).toString());
				if (DWPConsole.getInstance().isFplFormat()) {
					savedFileInfo.setNewName(gnrNewFileName(nameandext[0], nameandext[1]));
				} else {
					savedFileInfo.setNewName(savedFileInfo.getOldName());
				}
				
				File file = new File(dftSaveDir, savedFileInfo.getNewName());
				if (!isInsideDir(dftSaveDir, file) || isServerPage(file)) {
					savedFileInfo.setNewName("");
					savedFileInfo.setStatus("Invalid upload file name.");
					list_savedFileInfo.add(savedFileInfo);
					continue;
				}
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				item.write(file);
				savedFileInfo.setStatus("ok");
				savedFileInfo.setUrl(getFileUrl(GlobalUtils.getWebRoot(), file));
				list_savedFileInfo.add(savedFileInfo);
			}
			
			JSONObject json = new JSONObject();
			json.put("succ", true);
			json.put("savedFileInfos", list_savedFileInfo);
			resp.getWriter().println(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			JsonResult result = new JsonResult(false, new StringBuilder("Error: ").append(e.getMessage()).toString());
			resp.getWriter().println(result.toJson());
		}
	}
}
