/*
 * Servlet that streams a prepared download identified by the "tid" request parameter, handling GET
 * and POST alike. It asks the DownloadManager singleton whether the task is downloadable, sets the
 * content type and attachment headers, then hands the response to an asynchronous context whose
 * worker writes the manager's stream and completes the request. Archived downloads get a
 * timestamped .zip name and no Content-Length; plain files keep their name, get a zip or binary
 * type, and send their size. Unavailable tasks get 410 Gone.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.webservice.service.DownloadManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadProvider extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static final String TASKUUID = "tid";
	private static final String ARCHIVE = "archive";
	private static final String ZIPHEADER = "application/zip";
	private static final String ZIPEXTENSION = ".zip";
	private static final String BINHEADER = "application/octet-stream";
	/**
	 * Millisecond-precision timestamp appended to archive names, so archives fetched at different
	 * moments get different names.
	 */
	private static final DateTimeFormatter fommater = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	/**
     * @see HttpServlet#HttpServlet()
     */
    public DownloadProvider() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processReqeust(request, response);
	}

	private void processReqeust(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
        String taskuuid = request.getParameter(TASKUUID);
        DownloadManager manager = DownloadManager.getInstance();
        // Any task this check rejects, including a missing tid if the manager rejects it, ends in
        // the else branch with 410 Gone.
        if(manager.checkDownloadStatus(taskuuid)){
        	boolean isNeedArchive =  manager.isNeedArchive(taskuuid);
        	if(isNeedArchive){
        		String filename = manager.getDownloadFileName(taskuuid, isNeedArchive);
        		// String.valueOf turns a null name into the text "null" instead of failing; "logs"
        		// becomes "logs_" plus 17 timestamp digits plus ".zip".
        		filename = new StringBuilder(String.valueOf(filename)).append("_")
        		.append(fommater.format(LocalDateTime.now())).append(ZIPEXTENSION).toString();
        		response.setContentType(ZIPHEADER);
        		response.setHeader("content-disposition",
        				new StringBuilder("attachment;filename=").append(URLEncoder.encode(filename, "UTF-8")).toString());
        	}else{
        		String filename = manager.getDownloadFileName(taskuuid, isNeedArchive);
        		long filesize = manager.getDownloadFileSize(taskuuid, isNeedArchive);
        		if(filename == null){
        			// the task was removed since the status check
        			response.sendError(HttpServletResponse.SC_GONE);
        			return;
        		}
        		// The comparison is case-insensitive, so "DATA.ZIP" also gets application/zip.
        		if(filename.toLowerCase().endsWith(".zip")){
        			response.setContentType(ZIPHEADER);
        		}else{
        			response.setContentType(BINHEADER);
        		}
        		response.setHeader("content-disposition",
        				new StringBuilder("attachment;filename=").append(URLEncoder.encode(filename, "UTF-8").replace("+", "%20")).toString());
        		response.setHeader("Content-Length", String.valueOf(filesize));
        	}
            // Headers must be set before this point because the body is written later, after doGet
            // or doPost has returned.
            final AsyncContext context = request.startAsync(request, response);
            // A timeout of 0 disables the async timeout, so long downloads are not cut off.
            context.setTimeout(0);
            // The container runs the task's run method on its own thread; Thread.start is never
            // called.
            context.start(new InnerDownloadTask(context, taskuuid, isNeedArchive));
        }else{
        	response.sendError(HttpServletResponse.SC_GONE);
        }
	}

	private class InnerDownloadTask extends Thread {

		AsyncContext context = null;
		String taskuuid;
		boolean isNeedArchive;

		public InnerDownloadTask(AsyncContext context, String taskuuid, boolean isNeedArchive) {
			this.context = context;
			this.taskuuid = taskuuid;
			this.isNeedArchive = isNeedArchive;
		}

		public void run() {
			DownloadManager manager = DownloadManager.getInstance();
			try {
				// Failures are caught and only their message printed, so complete() below is still
				// reached.
				manager.getDownloadStream(context.getResponse()
						.getOutputStream(), taskuuid, isNeedArchive);
			} catch (Throwable t) {
				System.out.println(t.getMessage());
			}
			// Ends the async request after success or failure.
			context.complete();
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST behaves exactly like GET, so tid may come from the query string or a form body.
		processReqeust(request, response);
	}

}
