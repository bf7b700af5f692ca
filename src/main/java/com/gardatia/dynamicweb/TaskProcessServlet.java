/*
 * Serves tp.svlt and taskprocess.svlt for GET and POST alike by resolving the key parameter to a
 * processor. The key holds a class short name, optionally followed by a dot and a method name, and
 * DWPConsole maps the short name to a full class and a shared instance. Under a lock on that
 * instance the task, request and response are set. Then either process() or the named public
 * no-argument method runs.
 */
package com.gardatia.dynamicweb;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 任务处理请求
 * 
 *
 */
@WebServlet(value = {"/taskprocess.svlt", "/tp.svlt"})
public class TaskProcessServlet extends HttpServlet {

	private static final long serialVersionUID = 2459942103834402245L;
	
	// Request parameter that holds the Cls or Cls.method key.
	public static String KEY_PARAM_NAME = "key";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		action(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		action(req, resp);
	}

	private void action(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		req.setCharacterEncoding("utf-8");
		String key = req.getParameter(KEY_PARAM_NAME);
		if (GlobalUtils.isEmpty(key)) {
			toError(resp, new Exception(new StringBuilder("lack of necessary parameter: ").append(KEY_PARAM_NAME).toString()));
			return;
		}
		
		String content = req.getParameter("content");
		String clsName = null;
		String methodName = null;
		if (key.indexOf('.') != -1) {
			// Splitting with limit -1 keeps empty parts. For example, a.b.c gives class a and
			// method b with the rest ignored, while a. gives method "", which getMethod rejects,
			// ending in the error page.
			String[] parts = key.split("\\.", -1);
			clsName = parts[0];
			methodName = parts[1];
		} else {
			clsName = key;
		}
		
		String clsFull = DWPConsole.getInstance().getFullClass(clsName);
		if (clsFull == null) {
			toError(resp, new Exception(new StringBuilder("class full name is not exist by key: ").append(clsName).toString()));
			return;
		}
		
		TaskProcessor processor = DWPConsole.getInstance().getProcessorSingleInstance(clsFull);
		
		if (processor == null) {
			toError(resp, new Exception(new StringBuilder("Can not get instance of TaskProcessor: ").append(clsFull).toString()));
			return;
		}

		Class<?> processorCls = processor.getClass();
		
		// 单实例模式下同一实例的请求依次处理, 以免互相覆盖task、request与response
		synchronized (processor) {
			// The content parameter travels with the key in the Task and is null when the request
			// does not carry it.
			processor.setTask(new Task(key, content));
			processor.setRequest(req);
			processor.setResponse(resp);

			try {
				if (methodName == null) {
					processor.process();
				} else {
					Method method = processorCls.getMethod(methodName);
					method.invoke(processor);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toError(resp, e);
			} 
		}
	}
	
	private void toError(HttpServletResponse resp, Exception e) throws ServletException, IOException {
		resp.setContentType("text/html; charset=utf-8");
		resp.getWriter().println(gnrErrorHtml(e));
	}

	private String gnrErrorHtml(Exception e) {
		return GlobalUtils.errorHTML(null, e);
	}
}
