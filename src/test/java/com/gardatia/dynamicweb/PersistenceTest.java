/*
 * Checks connections taken from the configured data sources and the model persistence calls of
 * DBConnection against the Item table on the running test server. The server is started once for
 * the whole class, so rows written by one test are still there in the others; each test therefore
 * filters by its own name values. A proxied H2 connection also checks that every Statement the
 * connection creates is closed.
 */
package com.gardatia.dynamicweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gardatia.dynamicweb.testapp.Item;

/** Jobs 6 and 7: connections from the configured data sources, and the model persistence on them. */
public class PersistenceTest {
	/**
	 * Formats a row as rowNum:name. The result "0:ds" below shows that rows are numbered from 0.
	 */
	private static final RSRowMapper<String> NAME = (rs, rowNum) -> rowNum + ":" + rs.getString("name");

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	/** A model with a column field that has no getter, so no SQL can be built for it. */
	public static class NoGetter {
		private int id;
		private String name;

		public int getId() { return id; }
	}

	private static Item item(String name, int x) {
		Item item = new Item();
		item.setName(name);
		// An id of 0 marks the bean as unsaved, so save inserts it and assigns a new key.
		item.setId(0);
		item.setX(x);
		return item;
	}

	@Test
	public void dataSourcesAndConnections() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		long id = conn.insertAndReturnAutoIncrementId("insert into Item(name, x) values('ds', 1)");
		assertEquals("0:ds", conn.selectOne("select * from Item where id=" + id, NAME));
		ResultSet rs = conn.query("select count(*) from Item where name='ds'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		rs.close();
		conn.close();
		DBConnection second = DWPConsole.getInstance().getOneConnection("second");
		// "second" picks a data source by its id. update returns the count of affected rows, and
		// DDL counts as 0.
		assertEquals(0, second.update("create table if not exists Other(v int)"));
		second.close();
	}

	@Test
	public void connectionRules() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		conn.startTransaction();
		conn.update("insert into Item(name, x) values('tx', 2)");
		// The rollback discards x=2, and the commit below keeps x=3 and x=4.
		conn.rollback();
		conn.update("insert into Item(name, x) values('tx', 3)");
		conn.update("insert into Item(name, x) values('tx', 4)");
		conn.commit();
		conn.stopTransaction();
		// Returns null for odd rows. select drops the nulls while row numbers still count every
		// row: the union sorted by x is 3,3,4,4 at rows 0 to 3, which yields [3@0, 4@2].
		RSRowMapper<String> evenRows = (rs, rowNum) -> rowNum % 2 == 0 ? rs.getInt("x") + "@" + rowNum : null;
		List<String> rows = conn.select("select * from Item where name='tx' union all select * from Item where name='tx' order by x", evenRows);
		assertEquals("[3@0, 4@2]", rows.toString());
		// selectOne answers null when no row matches.
		assertNull(conn.selectOne("select * from Item where name='none'", NAME));
		conn.close();
		// every statement the connection creates is closed once its work is done
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:main", "sa", "");
		List<Statement> made = new ArrayList<>();
		// The proxy passes every call through to h2 and records each Statement that is returned.
		Connection spy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
			Object result = method.invoke(h2, args);
			if (result instanceof Statement) {
				made.add((Statement) result);
			}
			return result;
		});
		// A null data source is accepted when the wrapper is built around a raw connection.
		DBConnection spied = new DBConnection(null, spy);
		spied.update("insert into Item(name, x) values('closed', 1)");
		spied.query("select * from Item").close();
		spied.insertAndReturnAutoIncrementId("insert into Item(name, x) values('closed', 2)");
		spied.save(item("closed", 3));
		// Four calls produce exactly four statements, so save uses one statement. Each statement
		// must be closed afterwards, including the one behind the query whose ResultSet was
		// closed.
		assertEquals(4, made.size());
		for (Statement statement : made) {
			assertTrue(statement.isClosed());
		}
		h2.close();
	}

	@Test
	public void modelPersistence() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		Item saved = conn.save(item("model", 5));
		// The key comes back on the saved bean, replacing the 0 it was saved with.
		assertTrue(saved.getId() > 0);
		assertEquals("model", conn.findByPK(Item.class, saved.getId()).getName());
		// The filter text begins with " AND ", so it is appended after a condition that is already
		// present.
		assertEquals(1, conn.total(Item.class, " AND name='model'"));
		assertEquals(1, conn.search(Item.class, " AND name='model'", "id", 1, 10).size());
		assertTrue(conn.all(Item.class).size() >= 1);
		assertTrue(conn.delete(saved));
		assertNull(conn.findByPK(Item.class, saved.getId()));
		conn.close();
	}

	@Test
	public void persistenceRules() throws Exception {
		DBConnection conn = DWPConsole.getInstance().getOneConnection();
		// The apostrophe tests quoting: the later filter 'O''Brien%' must count exactly one row.
		Item item = item("O'Brien", 6);
		item.seteMail("ob@x");
		item.setCode("C6");
		item.setActive(true);
		conn.save(item);
		item.setName("O'Brien 2");
		// Saving a bean that already has an id updates the row and returns the same object.
		assertEquals(item, conn.save(item));
		// findByPK also accepts the key as a String.
		Item found = conn.findByPK(Item.class, String.valueOf(item.getId()));
		// Each column survives the round trip, including the field eMail and the boolean active.
		assertEquals("O'Brien 2|true|6|ob@x|C6|true", found.getName() + "|" + found.getId().equals(item.getId()) + "|" + found.getX() + "|" + found.geteMail() + "|" + found.getCode() + "|" + found.isActive());
		Item fresh = new Item();
		fresh.setName("fresh");
		// A bean whose id was never set, and is therefore null, is inserted and given a key.
		assertTrue(conn.save(fresh).getId() > 0);
		assertNull(conn.save(new NoGetter()));
		assertEquals(1, conn.total(Item.class, " AND name like 'O''Brien%'"));
		for (int x = 7; x <= 9; x++) {
			conn.save(item("page", x));
		}
		assertEquals(3, conn.total(Item.class, " AND name='page'"));
		// The three rows ordered by x desc are 9, 8, 7; page 2 with a size of 2 holds only 7.
		List<Item> page = conn.search(Item.class, " AND name='page'", "x desc", 2, 2);
		assertEquals(1, page.size());
		assertEquals(7, page.get(0).getX());
		assertTrue(conn.delete(item));
		// The row is already gone, so a second delete answers false.
		assertFalse(conn.delete(item));
		conn.close();
	}
}
