/*
 * Checks ACDeviceManager groups, members and device messages, and ACTimerManager tasks, against
 * the cloud that Sdk.start sets up, using the same Sdk.ok and Sdk.fails wrappers as the other
 * tests. Each test signs up and, where needed, creates a group and binds a device into it before
 * sending messages or timer tasks for that device id. Message content other than KLV passes
 * through the static marshaller, which the tests set to TEXT through AC.bindMgr() and, in the
 * error test, clear to null.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.Sdk.fails;
import static com.bradalin.cloudservice.Sdk.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceMsgMarshaller;
import com.bradalin.service.ACException;
import com.bradalin.service.ACGroup;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMember;
import com.bradalin.service.ACTimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Device groups and device messages (ACDeviceManager), and timer tasks (ACTimerManager). */
@RunWith(Sdk.Runner.class)
public class DeviceTest {
    /** Text content as its bytes. */
    static final ACDeviceMsgMarshaller TEXT = new ACDeviceMsgMarshaller() {
        // Casts the content to String, so TEXT only suits messages with string content; the bytes
        // use the platform default charset both ways.
        public byte[] marshal(ACDeviceMsg msg) {
            return ((String) msg.getContent()).getBytes();
        }

        public ACDeviceMsg unmarshal(int code, byte[] data) {
            return new ACDeviceMsg(code, new String(data));
        }
    };
    /**
     * A new manager per test, since JUnit creates a new instance of the class for each test
     * method.
     */
    private final ACDeviceManager devices = new ACDeviceManager();

    @Before
    public void setUp() throws Exception {
        Sdk.start();
    }

    @Test
    public void groupGetsAMemberAndADevice() throws Exception {
        long member = Sdk.signUp("member@example.test", "pw");
        // Signed up last, so this account is logged in and becomes owner of the group created
        // next.
        long owner = Sdk.signUp("owner@example.test", "pw");
        long group = ok(r -> devices.createGroup("flat", r));
        ok(r -> devices.modifyGroup(group, "new flat", r));
        ok(r -> devices.addMember(group, "member@example.test", "flatmate", r));
        ACDevice device = ok(r -> devices.bindDevice("lamps", group, "LAMP000000000001", 0, "lamp", "code", r));
        // Disabling keeps the group listed, with status FROZEN.
        ok(r -> devices.disableGroup(group, r));

        List<ACGroup> groups = ok(r -> devices.listGroups(r));
        assertEquals("new flat", groups.get(0).getName());
        assertEquals(owner, groups.get(0).getOwner());
        assertEquals(ACGroup.FROZEN, groups.get(0).getStatus());
        List<ACMember> members = ok(r -> devices.listMembers(group, r));
        // The added member comes second, with the name given when adding.
        assertEquals(member, members.get(1).getUserId());
        assertEquals("flatmate", members.get(1).getName());
        List<ACDevice> list = ok(r -> devices.listDevices(group, r));
        assertEquals(device.getDeviceId(), list.get(0).getDeviceId());
        assertEquals("LAMP000000000001", list.get(0).getPhysicalDeviceId());
    }

    @Test
    public void deviceAnswersKlvMessagesAndSandboxStubsAnswerWithoutTheCloud() throws Exception {
        Sdk.signUp("klv@example.test", "pw");
        long group = ok(r -> devices.createGroup("home", r));
        long id = Sdk.<ACDevice>ok(r -> devices.bindDevice("lamps", group, "LAMP000000000002", 0, "lamp", "code", r)).getDeviceId();
        // With TEXT set, the KLV message below still comes back as ACKLVObject, while the string
        // message goes through TEXT.
        AC.bindMgr().setDeviceMsgMarshaller(TEXT);
        ACDeviceMsg reply = ok(r -> devices.sendToDevice("lamps", id, new ACDeviceMsg(65, new ACKLVObject().put(1, true).put(2, "warm")), r));
        assertEquals(65, reply.getCode());
        ACKLVObject content = reply.getContent();
        assertEquals("warm", content.get(2));
        assertEquals("on", Sdk.<ACDeviceMsg>ok(r -> devices.sendToDevice("lamps", id, new ACDeviceMsg(66, "on"), r)).getContent());

        // Stub for the subdomain named stubbed: it answers with the code plus one and the
        // subdomain name as content, so code 1 returns 2 even though id 999 was never bound.
        devices.addDeviceStub("stubbed", (subDomain, req, resp) -> {
            resp.setCode(req.getCode() + 1);
            resp.setContent(subDomain);
        });
        ACDeviceMsg stubbed = ok(r -> devices.sendToDevice("stubbed", 999, new ACDeviceMsg(1, "x"), r));
        assertEquals(2, stubbed.getCode());
        assertEquals("stubbed", stubbed.getContent());
    }

    @Test
    public void timerTaskIsAddedListedStoppedStartedModifiedAndDeleted() throws Exception {
        Sdk.signUp("timer@example.test", "pw");
        long group = ok(r -> devices.createGroup("home", r));
        long id = Sdk.<ACDevice>ok(r -> devices.bindDevice("lamps", group, "LAMP000000000003", 0, "lamp", "code", r)).getDeviceId();
        ACTimerManager timers = new ACTimerManager();
        AC.bindMgr().setDeviceMsgMarshaller(TEXT);
        // A task of type once is listed as onceTask with status 1; after modifyTask with a
        // week[...] rule it becomes cycleTask.
        ok(r -> timers.addTask(id, "Dim+Warm", "2026-12-18 07:00:00", "once", "50%", new ACDeviceMsg(65, new ACKLVObject().put(1, true)), r));
        List<ACTimerTask> tasks = ok(r -> timers.listTasks(id, r));
        ACTimerTask task = tasks.get(0);
        assertEquals("2026-12-18 07:00:00", task.timePoint);
        assertEquals("Dim+Warm", task.name);
        assertEquals("50%", task.description);
        assertEquals("onceTask", task.taskType);
        assertEquals(1, task.status);
        // closeTask sets status 0 and openTask sets it back to 1, as the checks around modifyTask
        // show.
        ok(r -> timers.closeTask(id, task.taskId, r));
        assertEquals(0, Sdk.<List<ACTimerTask>>ok(r -> timers.listTasks(id, r)).get(0).status);
        ok(r -> timers.openTask(id, task.taskId, r));
        ok(r -> timers.modifyTask(id, task.taskId, "wake", "08:00:00", "week[1,2,3,4,5]", "weekdays", new ACDeviceMsg(66, "on"), r));
        ACTimerTask modified = Sdk.<List<ACTimerTask>>ok(r -> timers.listTasks(id, r)).get(0);
        assertEquals(1, modified.status);
        assertEquals("cycleTask", modified.taskType);
        assertEquals("weekdays", modified.description);
        ok(r -> timers.deleteTask(id, task.taskId, r));
        assertTrue(Sdk.<List<ACTimerTask>>ok(r -> timers.listTasks(id, r)).isEmpty());
    }

    @Test
    public void errorsOfTheManagersAndTheCloud() throws Exception {
        Sdk.signUp("errors@example.test", "pw");
        // Group id 0 gives INVALID_PARAMETERS, while the unknown id 123456 gives the cloud's
        // NOT_FOUND.
        assertEquals(ACException.INVALID_PARAMETERS, fails(r -> devices.listMembers(0, r)));
        assertEquals(standin.Cloud.NOT_FOUND, fails(r -> devices.listMembers(123456, r)));
        // Clearing the static marshaller makes both sendToDevice and addTask fail with
        // MARSHALLER_EMPTY, even for string content; it is set back to TEXT next.
        ACDeviceManager.deviceMsgMarshaller = null;
        assertEquals(ACException.MARSHALLER_EMPTY, fails(r -> devices.sendToDevice("lamps", 5, new ACDeviceMsg(1, "x"), r)));
        assertEquals(ACException.MARSHALLER_EMPTY, fails(r -> new ACTimerManager().addTask(5, "n", "t", "once", "d", new ACDeviceMsg(1, "x"), r)));
        AC.bindMgr().setDeviceMsgMarshaller(TEXT);
        assertSame(TEXT, AC.bindMgr().getDeviceMsgMarshaller());
        assertEquals(standin.Cloud.NOT_FOUND, fails(r -> new ACTimerManager().listTasks(123456, r)));
        // After logout both managers answer NO_LOGIN.
        AC.accountMgr().logout();
        assertEquals(ACException.NO_LOGIN, fails(r -> devices.createGroup("g", r)));
        assertEquals(ACException.NO_LOGIN, fails(r -> new ACTimerManager().listTasks(5, r)));
    }
}
