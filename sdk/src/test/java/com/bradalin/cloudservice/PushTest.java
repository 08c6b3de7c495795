/*
 * Checks the SDK's push path end to end: each test signs a user up on the local cloud, connects an
 * ACPushManager, watches tables, and then has the cloud emit reports through
 * Sdk.standin("report"). The manager built by manager() hands every delivered ACPushReceive to its
 * onReceive callback, which appends it to a shared list. after() then lets the main looper run
 * long enough for every delivery to land, so each test can assert exactly what arrived, in order.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.Sdk.fails;
import static com.bradalin.cloudservice.Sdk.ok;
import static org.junit.Assert.assertEquals;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.utils.PreferencesUtils;

import org.java_websocket.client.WebSocketClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Pushed device data through the stand-in's gateway. */
@RunWith(Sdk.Runner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so AC is set up and the router address points at the running
        // cloud even when a test logs out or overwrites the stored token.
        Sdk.start();
    }

    private static String report(String className, int deviceId, int level) {
        // Builds a report whose primary key and data both carry deviceId, with opType 3; for
        // example, report("lamp", 1, 80) gives data {"deviceId":1,"level":80}.
        return "{\"className\":\"" + className + "\",\"primaryKey\":{\"deviceId\":" + deviceId + "},\"opType\":3,\"data\":{\"deviceId\":"
                + deviceId + ",\"level\":" + level + "}}";
    }

    /** What has arrived once count reports have, or a short while has passed. */
    private static List<ACPushReceive> after(List<ACPushReceive> received, int count) throws Exception {
        // Waits up to 1500 ms for count deliveries, running the main looper as it polls.
        Sdk.await(() -> received.size() >= count, 1500);
        // A condition that is never true makes this a plain 200 ms of looper time, so a delivery
        // that should not happen still has time to show up and break an exact count.
        Sdk.await(() -> false, 200);
        return received;
    }

    private static ACPushManager manager(List<ACPushReceive> received) {
        ACPushManager push = new ACPushManager();
        push.onReceive(new PayloadCallback<ACPushReceive>() {
            public void success(ACPushReceive data) {
                received.add(data);
            }

            public void error(ACException e) {
            }
        });
        return push;
    }

    @Test
    public void watchedReportsArriveUntilUnwatchAndAfterRewatch() throws Exception {
        Sdk.signUp("push@example.test", "pw");
        List<ACPushReceive> received = new ArrayList<>();
        ACPushManager push = manager(received);
        ok(r -> push.connect(r));
        // Watches lamp updates for deviceId 1 on the level column only, so the report for deviceId
        // 2 sent below must not arrive.
        ACPushTable table = new ACPushTable("lamp", new String[]{"level"}, new ACObject().put("deviceId", 1), ACPushTable.OPTYPE_UPDATE);
        ok(r -> push.watch(table, r));
        // a table made with the two-argument constructor has no columns
        ACPushTable door = new ACPushTable("door", new ACObject().put("deviceId", 1));
        ok(r -> push.watch(door, r));

        Sdk.standin("report", report("lamp", 1, 80));
        Sdk.standin("report", report("lamp", 2, 10));
        Sdk.standin("report", report("door", 1, 1));
        // Three reports go out but only two match a watch (lamp/1 and door/1), so waiting for two
        // and then asserting 2 also proves that lamp/2 was filtered out.
        after(received, 2);
        assertEquals(2, received.size());
        assertEquals("lamp", received.get(0).className);
        assertEquals(3, received.get(0).opType);
        assertEquals(80, received.get(0).data.getInt("level"));
        assertEquals("door", received.get(1).className);

        // After the "rewatch" request, the 500 ms of looper time lets the manager settle; the two
        // reports that follow must still arrive for both tables.
        Sdk.standin("rewatch", "{}");
        Sdk.await(() -> false, 500);
        Sdk.standin("report", report("lamp", 1, 60));
        Sdk.standin("report", report("door", 1, 0));
        // Deliveries 3 and 4 (indexes 2 and 3) are the lamp at level 60 and the door.
        assertEquals(60, after(received, 4).get(2).data.getInt("level"));
        assertEquals("door", received.get(3).className);

        ok(r -> push.unwatch(table, r));
        ok(r -> push.unwatch(door, r));
        Sdk.standin("report", report("lamp", 1, 40));
        Sdk.standin("report", report("door", 1, 1));
        // After both unwatches, neither report arrives: the wait for a fifth delivery times out
        // and the count stays at 4.
        assertEquals(4, after(received, 5).size());
    }

    @Test
    public void errorsOfTheManagerAndTheGateway() throws Exception {
        AC.accountMgr().logout();
        // With no signed-in user, connect fails with NO_LOGIN before any network traffic.
        assertEquals(ACException.NO_LOGIN, fails(r -> new ACPushManager().connect(r)));
        Sdk.signUp("push-errors@example.test", "pw");
        // a manager whose login was refused tries again in the background: it gets a receiver too
        ACPushManager push = manager(new ArrayList<>());
        assertEquals(ACException.CONNECTED_FIRST, fails(r -> push.watch(new ACPushTable("lamp", new String[0], new ACObject(), 1), r)));
        // a connected manager drops a frame that it cannot decode, and reports a watch it cannot send
        ACPushManager connected = manager(new ArrayList<>());
        ok(r -> connected.connect(r));
        // What 1 carries an undecodable frame straight to the handler; the test only needs it to
        // be dropped without an exception or a delivery.
        connected.handler.sendMessage(connected.handler.obtainMessage(1, "not json".getBytes()));
        Sdk.await(() -> false, 50);
        // The open client is kept in a local so the test can still close it after init().
        WebSocketClient open = connected.client;
        connected.init();
        // After init(), a watch on this manager gets INTERNAL_ERROR back through its callback
        // rather than a throw.
        assertEquals(ACException.INTERNAL_ERROR, fails(r -> connected.watch(new ACPushTable("lamp", new ACObject().put("deviceId", 1)), r)));
        open.close();
        // data for a manager with no receiver set yet is dropped
        ACPushManager unheard = new ACPushManager();
        ok(r -> unheard.connect(r));
        ok(r -> unheard.watch(new ACPushTable("fan", new ACObject().put("deviceId", 1)), r));
        Sdk.standin("report", report("fan", 1, 2));
        // This gives the report time to reach a manager that has no onReceive callback; the test
        // passes as long as nothing throws.
        Sdk.await(() -> false, 300);

        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, "stale");
        // With a stale token in the preferences, the cloud's NOT_SIGNED_IN code reaches the caller
        // unchanged as the ACException's error code.
        assertEquals(standin.Cloud.NOT_SIGNED_IN, fails(r -> push.connect(r)));
    }
}
