/*
 * Four JSON routes over the Account table: save inserts a bean built from request parameters, list
 * pages through the rows, find fetches one row by key, and delete removes one. Each route follows
 * the same steps: get a connection from DWPConsole, do one persistence call, turn the result into
 * a JSON string, and close the connection in a finally block. No state is kept between requests.
 * Errors that are expected, such as a failed save or a missing row, are answered through errorJSON
 * rather than thrown.
 */
package com.gardatia.example;

import java.util.List;

import net.sf.json.JSONObject;

import com.gardatia.dynamicweb.DBConnection;
import com.gardatia.dynamicweb.DWPConsole;
import com.gardatia.dynamicweb.ProcessorAnno;
import com.gardatia.dynamicweb.TaskProcessor;

/**
 * Routes under /account.svlt (web.xml): save, list, find and delete an Account, answered as json.
 */
@ProcessorAnno(responseType = "json")
public class AccountProcessor extends TaskProcessor {

	/** Inserts an Account from the parameters name and email (POST), answers it with its new id. */
	@ProcessorAnno(value = "/save", requestMethod = "POST")
	public String save() throws Exception {
		Account account = new Account();
		// Request parameters are copied onto the empty bean first, so the bean is complete before
		// it reaches the database.
		loadParamsToObj(account);
		// Closing the connection in finally releases it even when save throws.
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		try {
			Account saved = conn.save(account);
			// A null from save is answered as {"errorCode":"save_failed"}. Otherwise the saved
			// bean, now carrying its new id, is serialized.
			return saved == null ? errorJSON("save_failed", null) : JSONObject.fromObject(saved).toString();
		} finally {
			conn.close();
		}
	}

	/** Answers {"total":n,"rows":[…]}: the page (page, pagesize) of Accounts ordered by id. */
	@ProcessorAnno("/list")
	public String list() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		try {
			// Pages start at 1, with defaults of page 1 and 10 rows. PersistenceTest shows that
			// page 2 of size 2 over three rows returns only the third row.
			List<Account> rows = conn.search(Account.class, null, "id", getParamInt("page", 1), getParamInt("pagesize", 10));
			JSONObject json = new JSONObject();
			// total gets the same null filter as search, so it counts every row and not just the
			// rows on this page.
			json.put("total", conn.total(Account.class, null));
			json.put("rows", rows);
			return json.toString();
		} finally {
			conn.close();
		}
	}

	/** Answers the Account of parameter id. */
	@ProcessorAnno("/find")
	public String find() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		try {
			Account account = conn.findByPK(Account.class, getParamInt("id"));
			// A missing row is answered as {"errorCode":"not_found"} rather than as an empty
			// object.
			return account == null ? errorJSON("not_found", null) : JSONObject.fromObject(account).toString();
		} finally {
			conn.close();
		}
	}

	/** Deletes the Account of parameter id (POST), answers {"deleted":true|false}. */
	@ProcessorAnno(value = "/delete", requestMethod = "POST")
	public String delete() throws Exception {
		Account account = new Account();
		// Only the key is set, because delete needs nothing else. The answer is false when no row
		// matched; PersistenceTest deletes the same row twice and gets true, then false.
		account.setId(getParamInt("id"));
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		try {
			JSONObject json = new JSONObject();
			json.put("deleted", conn.delete(account));
			return json.toString();
		} finally {
			conn.close();
		}
	}
}
