/*
 * Checks that DbOperater keeps one pair of values for each server address and user name. GetData
 * index 0 and 1 return the two values in the order PutData took them, and a pair never stored
 * reads 0.
 */
package jni.talririo.com;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbOperaterTest {

	@Test
	public void trafficPerUserAndServer() {
		Context c = RuntimeEnvironment.getApplication();
		DbOperater.PutData(c, "127.0.0.1", "alice", 100, 200);
		DbOperater.PutData(c, "127.0.0.1", "bob", 1, 2);
		DbOperater.PutData(c, "127.0.0.2", "alice", 30, 40);
		// 150 and 250 replace 100 and 200 instead of adding up to 250 and 450.
		DbOperater.PutData(c, "127.0.0.1", "alice", 150, 250);
		assertEquals(150, DbOperater.GetData(c, "127.0.0.1", "alice", 0));
		assertEquals(250, DbOperater.GetData(c, "127.0.0.1", "alice", 1));
		assertEquals(1, DbOperater.GetData(c, "127.0.0.1", "bob", 0));
		assertEquals(2, DbOperater.GetData(c, "127.0.0.1", "bob", 1));
		assertEquals(30, DbOperater.GetData(c, "127.0.0.2", "alice", 0));
		assertEquals(40, DbOperater.GetData(c, "127.0.0.2", "alice", 1));
		assertEquals(0, DbOperater.GetData(c, "127.0.0.2", "bob", 0));
		assertEquals(0, DbOperater.GetData(c, "10.0.0.3", "alice", 1));
	}
}
