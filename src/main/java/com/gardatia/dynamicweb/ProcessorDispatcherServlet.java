/*
 * Routes each request under this servlet to a processor method chosen by the request's path info,
 * using mapping data looked up from DWPConsole. It checks the allowed HTTP method, fetches the
 * shared processor instance, and applies encodings and CORS. It then invokes the no-argument
 * method under a lock on that instance and renders the return value as JSON, HTML, a JSP forward
 * or raw bytes, according to the mapped response type. Every failure ends in an HTML error page.
 */
package com.gardatia.dynamicweb;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按URL资源路径进行动态分发的Servlet请求处理
 * URL路径规则:/ctx_root/url_res_path/pack_path
 * 如:/dynamicweb/account.svlt/user/login.user
 * 
 *
 */
public class ProcessorDispatcherServlet extends HttpServlet {
	
	private static final long serialVersionUID = -246577176640951628L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String requestMethod = request.getMethod();
		String pathInfo = request.getPathInfo();
		if (pathInfo == null) {
			// A request with no path after the servlet path is looked up as the root mapping /.
			pathInfo = "/";
		}
		ProcessorAnnInfo annInfo = DWPConsole.getInstance().getProcessorAnnoInfo(pathInfo);
		if (annInfo == null) {
			toError(response, new Exception(new StringBuilder("Can not find mapped processor by url ").append(pathInfo).toString()));
			return;
		}
		
		// An empty mapped method accepts any request method; otherwise the comparison ignores
		// case, so get matches GET.
		if (!"".equals(annInfo.getRequestMethod()) && !requestMethod.equalsIgnoreCase(annInfo.getRequestMethod())) {
			toError(response, new Exception(new StringBuilder("Can not do the processor with request method  ").append(requestMethod).toString()));
			return;
		}
		
		TaskProcessor processor = DWPConsole.getInstance().getProcessorSingleInstance(annInfo.getClassPath());
		if (processor == null) {
			toError(response, new Exception(new StringBuilder("Can not get instance of TaskProcessor: ").append(annInfo.getClassPath()).toString()));
			return;
		}
		
		Class<?> processorCls = processor.getClass();
		
		String dftReqEncoding = "UTF-8";
		if (!"".equals(annInfo.getRequestEncoding())) {
			dftReqEncoding = annInfo.getRequestEncoding();
		}
		// The request encoding has to be set before any parameter is read, which is why it is
		// applied ahead of the invoke.
		request.setCharacterEncoding(dftReqEncoding);
		
		String dftRespEncoding = "UTF-8";
		if (!"".equals(annInfo.getResponseEncoding())) {
			dftRespEncoding = annInfo.getResponseEncoding();
		}
		response.setCharacterEncoding(dftRespEncoding);
		
		if (annInfo.isAllowCORS()) {
			response.setHeader("Access-Control-Allow-Origin", "*");
		}
		
		try {
			// getMethod with no parameter types finds only a public no-argument method, inherited
			// ones included.
			Method method = processorCls.getMethod(annInfo.getMethodName());
			Object result;
			// 单实例模式下同一实例的请求依次处理, 以免互相覆盖request与response
			synchronized (processor) {
				processor.setRequest(request);
				processor.setResponse(response);
				result = method.invoke(processor);
			}
			// The return type is compared by class name, and [B is the JVM name of byte[]. Other
			// return types, and byte[] without response type io, write nothing here and leave the
			// output to the processor.
			if ("java.lang.String".equals(annInfo.getReturnType())) {
				String strResult = (String)result;
				if ("json".equalsIgnoreCase(annInfo.getResponseType())) {
					response.setContentType(new StringBuilder("application/json; charset=").append(dftRespEncoding).toString());
					response.getWriter().println(strResult);
				} else if ("html".equalsIgnoreCase(annInfo.getResponseType())) {
					response.setContentType(new StringBuilder("text/html; charset=").append(dftRespEncoding).toString());
					response.getWriter().println(strResult);
				} else if ("jsp".equalsIgnoreCase(annInfo.getResponseType())) {
					// A missing leading slash is added so the dispatcher resolves the path from
					// the context root instead of relative to the current request.
					String jspPath = strResult.startsWith("/") ? strResult : new StringBuilder("/").append(strResult).toString();
					request.getRequestDispatcher(jspPath).forward(request, response);
				} else {
					response.setContentType(new StringBuilder("text/html; charset=").append(dftRespEncoding).toString());
					response.getWriter().println(strResult);
				}
			} else if ("[B".equals(annInfo.getReturnType())) {
				if ("io".equals(annInfo.getResponseType())) {
					response.setContentType("application/octet-stream");
					byte[] databa = (byte[])result;
					ServletOutputStream sos = response.getOutputStream();
					sos.write(databa);
					sos.flush();
					sos.close();
				}
			}
		} catch (Exception e) {
			toError(response, e);
		} 
	}
	
	/**
	 * Resets encoding and content type to UTF-8 HTML regardless of the mapped settings.
	 */
	private void toError(HttpServletResponse resp, Exception e) throws ServletException, IOException {
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html; charset=UTF-8");
		resp.getWriter().println(gnrErrorHtml(e));
	}

	private String gnrErrorHtml(Exception e) {
		return GlobalUtils.errorHTML(null, e);
	}
}
