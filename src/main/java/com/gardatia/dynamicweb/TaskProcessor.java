/*
 * Base class for request handlers. The dispatching servlets place the current task, request and
 * response into the fields of one shared instance, under a lock on it, before calling process() or
 * a mapped method. The protected helpers read those fields to get parameters or the raw body and
 * to answer as JSON, HTML, a JSP forward, a redirect or bytes. Because the next request overwrites
 * the fields, they are only meaningful during the call the lock covers.
 */
package com.gardatia.dynamicweb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * 
 * 处理类
 * 
 * @see {@link #process()}
 *
 */
public abstract class TaskProcessor {
	/**
	 * Set only on the key-based TaskProcessServlet path. The URL dispatcher sets request and
	 * response but leaves this field as an earlier request left it, possibly null.
	 */
	protected Task task;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	
	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * request.getSession() creates a session when none exists, so a session is returned whenever a
	 * request is set, and null only when none has been set.
	 */
	public HttpSession getSession() {
		if (request == null) {
			return null;
		}
		return request.getSession();
	}
	
	/**
	 * 主处理过程
	 * 
	 * @throws Exception
	 */
	public void process() throws Exception {
		// Runs when a key has no method part; subclasses override it to do real work.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().println("Default process by base class TaskProcessor");
	}
	
	/**
	 * 获取请求方式(GET/POST)
	 * @return 请求方式(GET/POST)
	 */
	protected String getRequestMethod() {
		return request.getMethod();
	}
	
	protected String getCheckCodeInSession() {
		// The check_code attribute must hold a String or the cast throws ClassCastException; a
		// missing attribute gives null.
		Object obj = getSession().getAttribute("check_code");
		if (obj != null) {
			return (String)obj;
		}
		return null;
	}
	
	/**
	 * 从参数中获取字符串，trim
	 * 
	 * @param paramName 参数名
	 * @return 字符串
	 */
	protected String getParam(String paramName) {
		// All parameter readers pass the current request to GlobalUtils, so the fallback values
		// they return are chosen there.
		return GlobalUtils.getParam(request, paramName);
	}

	/**
	 * 从参数中获取int，默认为 defaultValue
	 * 
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return int
	 */
	protected int getParamInt(String paramName, int defaultValue) {
		return GlobalUtils.getParamInt(request, paramName, defaultValue);
	}

	/**
	 * 从参数中获取int，默认为Integer.MIN_VALUE
	 * 
	 * @param paramName 参数名
	 * @return int
	 */
	protected int getParamInt(String paramName) {
		return GlobalUtils.getParamInt(request, paramName);
	}

	/**
	 * 从参数中获取long，默认为 defaultValue
	 * 
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return long
	 */
	protected long getParamLong(String paramName, long defaultValue) {
		return GlobalUtils.getParamLong(request, paramName, defaultValue);
	}

	/**
	 * 从参数中获取long，默认为Long.MIN_VALUE
	 * 
	 * @param paramName 参数名
	 * @return long
	 */
	protected long getParamLong(String paramName) {
		return GlobalUtils.getParamLong(request, paramName);
	}

	/**
	 * 从参数中获取boolean，默认为 defaultValue
	 * 
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return boolean
	 */
	protected boolean getParamBoolean(String paramName, boolean defaultValue) {
		return GlobalUtils.getParamBoolean(request, paramName, defaultValue);
	}

	/**
	 * 从参数中获取boolean，默认为false
	 * 
	 * @param paramName 参数名
	 * @return boolean
	 */
	protected boolean getParamBoolean(String paramName) {
		return GlobalUtils.getParamBoolean(request, paramName);
	}

	/**
	 * 从参数中获取double，默认为 defaultValue
	 * 
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return double
	 */
	protected double getParamDouble(String paramName, double defaultValue) {
		return GlobalUtils.getParamDouble(request, paramName, defaultValue);
	}

	/**
	 * 从参数中获取double，默认为Double.MIN_VALUE
	 * 
	 * @param paramName 参数名
	 * @return double
	 */
	protected double getParamDouble(String paramName) {
		return GlobalUtils.getParamDouble(request, paramName);
	}

	/**
	 * 从参数中获取float，默认为 defaultValue
	 * 
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return float
	 */
	protected float getParamFloat(String paramName, float defaultValue) {
		return GlobalUtils.getParamFloat(request, paramName, defaultValue);
	}

	/**
	 * 从参数中获取float，默认为Float.MIN_VALUE
	 * @param paramName 参数名
	 * @return float
	 */
	protected float getParamFloat(String paramName) {
		return GlobalUtils.getParamFloat(request, paramName);
	}
	
	/**
	 * 由参数为对象获取相应属性的元素值, 类属性需要提供public访问get和set函数
	 * 内部使用反射机制,请保证参考传递的类有编译保留注解
	 * Pojo类属性可以通过参数键 className.propName 或 propName 代表
	 * 当有数组参数时，Pojo类属性必须为List或基本类型的数组类型
	 * 不支持Pojo嵌套及List或数组的Pojo类型
	 * Pojo类的属性类型命名规约：String | Character | Byte | Short | Integer | Long | Boolean | Float | Double | BigInteger | BigDecimal
	 * 基本类型的数组类型命名规约：Byte[] | Short[] | Integer[] | Long[] | Boolean[] | Float[] | Double[] | BigInteger[] | BigDecimal[]
	 * 基本类型的List类型命名规约：List:String | List:Character | List:Byte | List:Short | List:Integer | List:Long | List:Boolean | List:Float | List:Double | List:BigInteger | List:BigDecimal
	 * 
	 * @param cls 类
	 * @return&lt;T&gt; 由参数生成类的对象
	 */
	@Deprecated
	protected <T> T getParamPojo(Class<T> cls) {
		return GlobalUtils.getParamPojo(request, cls);
	}
	
	protected <T> void loadParamsToObj(T obj){
		DWPHelper.paramsToModel(request, obj);
	}
	
	/**
	 * 把生成的任务处理结果生成相应请求为json格式
	 * @throws IOException 
	 */
	@Deprecated 
	protected void toJson() throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=utf-8");
		JSONObject json = new JSONObject();
		// Reads task, so the task must be set. On success only result is written, otherwise only
		// error, each next to the same success flag.
		json.put("success", task.isSuccess());
		if (task.isSuccess()) {
			json.put("result", task.getResultJson());
		} else {
			json.put("error", task.getError());
		}
		response.getWriter().println(json.toString());
	}

	/**
	 * 把字符串生成相应保存到response中, mime-type:application/json
	 * @param myJsonString 字符串
	 * @throws IOException 
	 */
	protected void toJson(String myJsonString) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=utf-8");
		// Writes the string unchanged, with the line break println appends, after setting a UTF-8
		// JSON content type.
		response.getWriter().println(myJsonString);
	}
	
	/**
	 * 把字符串生成相应保存到response中, mime-type: text/html
	 * @param htmlText 字符串
	 * @throws IOException 
	 */
	protected void toHtmlText(String htmlText) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().println(htmlText);
	}
	
	/**
	 * 转发到相应的页面
	 * 
	 * @param jspPath 页面的相对于/的路径
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void toJsp(String jspPath) throws ServletException, IOException {
		// A missing leading slash is added so the path is resolved from the context root; for
		// example, pages/list.jsp becomes /pages/list.jsp.
		String path = jspPath.startsWith("/") ? jspPath : new StringBuilder("/").append(jspPath).toString();
		// Attributes are set only when there is a result or an error to carry, so a JSP may find
		// success unset and must allow for null.
		if (task.isSuccess()) {
			if (task.getResultObject() != null) {
				request.setAttribute("success", true);
				request.setAttribute("result", task.getResultObject());
			}
		} else {
			if (task.getError() != null) {
				request.setAttribute("success", false);
				request.setAttribute("error", task.getError());
			}
		}
		// forward needs an uncommitted response, so nothing should have been flushed to the client
		// before this call.
		request.getRequestDispatcher(path).forward(request, response);
	}
	
	/**
	 * 把二进制字节流保存的response流中进行返回
	 * @param data 二进制字节流
	 * @throws IOException
	 */
	protected void toOutputStream(byte[] data) throws IOException {
		response.setContentType("application/octet-stream");
		ServletOutputStream sos = response.getOutputStream();
		sos.write(data);
		sos.flush();
		// Closing the stream ends the response body, so nothing can be written after this call.
		sos.close();
	}
	
	/**
	 * 设置request范围内的属性
	 * 
	 * @param attrName
	 * @param attrValue
	 */
	protected void setAttribute(String attrName, Object attrValue) {
		request.setAttribute(attrName, attrValue);
	}

	/**
	 * 重定向
	 * 
	 * @param url 待重定向的URL
	 * @throws IOException
	 */
	protected void redirect(String url) throws IOException {
		// sendRedirect on a committed response throws IllegalStateException, so it must come
		// before any output is flushed.
		response.sendRedirect(url);
	}
	
	/**
	 * 
	 * 生成错误HTML
	 * 
	 * @param errorCode 错误代码
	 * @param e Exception, can be NULL
	 * @return HTML String
	 */
	protected String errorHTML(String errorCode, Exception e) {
		return GlobalUtils.errorHTML(errorCode, e);
	}
	
	/**
	 * 生成错误JSON
	 * 
	 * @param errorCode 错误代码
	 * @param e Exception, can be NULL
	 * @return json String
	 */
	protected String errorJSON(String errorCode, Exception e) {
		return GlobalUtils.errorJSON(errorCode, e);
	}
	
	/**
	 * 从请求输入流中读取二进制字节流
	 * @return 二进制字节流
	 * @throws Exception 
	 */
	protected byte[] readFromIO() throws Exception {
		// Reads the whole body into memory in chunks of at most 256 bytes; for example, a 600-byte
		// body takes at least three reads, such as 256, 256 and 88.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ServletInputStream inputStream = request.getInputStream();
		byte[] buffer = new byte[256];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		baos.close();
		// The input stream is closed, so the body can be read only once per request.
		inputStream.close();
		return data;
	}
	
	/**
	 * 从请求输入流中读取字符串
	 * @param charsetName 编码
	 * @return 字符串
	 * @throws Exception 
	 */
	protected String readStringFromIO(String charsetName) throws Exception {
		byte[] data = readFromIO();
		// An empty body gives an empty string, not null.
		if (data == null || data.length == 0) {
			return "";
		}
		
		// A null or empty charset name decodes with the platform default charset, and an unknown
		// name throws UnsupportedEncodingException.
		if (charsetName == null || "".equals(charsetName)) {
			return new String(data);
		} else {
			return new String(data, charsetName);
		}
	}
	
	/**
	 * 从请求输入流中读取字符串
	 * @return 字符串
	 * @throws Exception 
	 */
	protected String readStringFromIO() throws Exception {
		return readStringFromIO(null);
	}
	
	/**
	 * 从请求输入流中读取字符串(UTF-8)
	 * @return 字符串(UTF-8)
	 * @throws Exception 
	 */
	protected String readStringUTF8FromIO() throws Exception {
		return readStringFromIO("UTF-8");
	}
}
