/*
 * Exercises AC.bindMgr() against the cloud that Sdk.start sets up. Every asynchronous call is
 * wrapped in Sdk.ok, which yields the value delivered to the callback r, or in Sdk.fails, which
 * yields the error code compared with ACException or standin.Cloud constants. Each test signs up
 * its accounts first, and the account signed up last is the one logged in, which is why the owner
 * checks hold. Logging out and back in switches the acting user mid-test, so sharing, ownership
 * and permission rules are checked from both sides. Tests that touch the static
 * ACConstant.deviceFinds list or the shared message marshaller set them explicitly.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.Sdk.fails;
import static com.bradalin.cloudservice.Sdk.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Binding devices through AC.bindMgr(). */
@RunWith(Sdk.Runner.class)
public class BindTest {
    /**
     * Manager under test, fetched anew in setUp after Sdk.start has run for that test.
     */
    private ACBindMgr bind;

    @Before
    public void setUp() throws Exception {
        Sdk.start();
        bind = AC.bindMgr();
    }

    @Test
    public void deviceIsBoundRenamedSharedHandedOverAndUnbound() throws Exception {
        long friend = Sdk.signUp("friend@example.test", "pw");
        // Signed up after the friend, so this account is the one logged in when bindDevice runs;
        // the owner assertion below depends on that order.
        long owner = Sdk.signUp("bind-owner@example.test", "pw");
        ACUserDevice device = ok(r -> bind.bindDevice("PLUG000000000001", "plugs", "plug", r));
        assertEquals(owner, device.getOwner());
        ok(r -> bind.changeName("PLUG000000000001", device.getSubDomainId(), "desk plug", r));
        ok(r -> bind.setDeviceProfile("PLUG000000000001", device.getSubDomainId(), new ACObject().put("watts", 40), r));
        // Reads the profile back to show that the value 40 written just above is stored for this
        // physical id and subdomain.
        assertEquals(40, Sdk.<ACObject>ok(r -> bind.getDeviceProfile("PLUG000000000001", device.getSubDomainId(), r)).getInt("watts"));
        List<ACUserDevice> mine = ok(r -> bind.listDevices(r));
        // Index 0 is the only device this owner has bound, so the rename shows up in the listing.
        assertEquals("desk plug", mine.get(0).getName());
        assertTrue(Sdk.<Boolean>ok(r -> bind.isDeviceBound("PLUG000000000001", r)));
        // Share code with a validity of 60, used by the friend after the account switch below.
        String code = ok(r -> bind.getShareCode("PLUG000000000001", device.getSubDomainId(), 60, r));

        AC.accountMgr().logout();
        ok(r -> AC.accountMgr().login("friend@example.test", "pw", r));
        // Binding with the owner's code gives the friend the same device id, not a new device.
        assertEquals(device.getDeviceId(), Sdk.<ACUserDevice>ok(r -> bind.bindDeviceWithShareCode(code, r)).getDeviceId());
        // A share does not carry the right to rename; the cloud refuses with NOT_ALLOWED.
        assertEquals(standin.Cloud.NOT_ALLOWED, fails(r -> bind.changeName("PLUG000000000001", device.getSubDomainId(), "mine", r)));

        AC.accountMgr().logout();
        ok(r -> AC.accountMgr().login("bind-owner@example.test", "pw", r));
        List<ACDeviceUser> users = ok(r -> bind.listUsers("PLUG000000000001", device.getSubDomainId(), r));
        // After the share, the friend is expected second in the device's user list.
        assertEquals(friend, users.get(1).userId);
        ok(r -> bind.changeOwner("PLUG000000000001", device.getSubDomainId(), friend, r));
        // After handing ownership over, the former owner still lists the device, now with the
        // friend as owner.
        assertEquals(friend, Sdk.<List<ACUserDevice>>ok(r -> bind.listDevices(r)).get(0).getOwner());
        // Unbinding by the former owner empties that account's device list, as the next assertion
        // checks.
        ok(r -> bind.unbindDevice("PLUG000000000001", device.getSubDomainId(), r));
        assertTrue(Sdk.<List<ACUserDevice>>ok(r -> bind.listDevices(r)).isEmpty());
    }

    @Test
    public void gatewayGetsASubDevice() throws Exception {
        Sdk.signUp("gateway@example.test", "pw");
        ACUserDevice gateway = ok(r -> bind.bindGateway("GATE000000000001", "gates", "hall", r));
        // Opens a match window of 30 on the gateway before any sub-device joins.
        ok(r -> bind.openGatewayMatch("GATE000000000001", gateway.getSubDomainId(), 30, r));
        // Sdk.standin is given a join event naming this gateway, a sensor and subdomain 4;
        // listNewDevices then reports that sensor.
        Sdk.standin("join", "{\"gatewayPhysicalDeviceId\":\"GATE000000000001\",\"physicalDeviceId\":\"SENS000000000001\",\"subDomainId\":4}");
        List<ACDeviceBind> found = ok(r -> bind.listNewDevices("GATE000000000001", gateway.getSubDomainId(), r));
        assertEquals("SENS000000000001", found.get(0).getPhysicalDeviceId());
        // Binds the sensor with the subdomain id 4 taken from the join event.
        ok(r -> bind.addSubDevice("SENS000000000001", 4, "sensors", "door", r));
        List<ACUserDevice> subs = ok(r -> bind.listSubDevices("GATE000000000001", gateway.getSubDomainId(), r));
        assertEquals("door", subs.get(0).getName());
        // The sub-device points back at the gateway through its gateway device id.
        assertEquals(gateway.getDeviceId(), subs.get(0).getGatewayDeviceId());
        assertEquals(1, Sdk.<List<ACUserDevice>>ok(r -> bind.listGateways("gates", r)).size());
    }

    @Test
    public void messagesLocalStatusAndTheSharedMarshaller() throws Exception {
        Sdk.signUp("msg@example.test", "pw");
        ACUserDevice device = ok(r -> bind.bindDevice("FAN0000000000001", "fans", "fan", r));
        // Sends KLV content with code 70 and key 3 set to 2, waiting up to 3000 for the reply; the
        // reply's code and key 3 are checked unchanged.
        ACDeviceMsg reply = ok(r -> bind.sendToDeviceWithOption("FAN0000000000001", device.getSubDomainId(), new ACDeviceMsg(70, new ACKLVObject().put(3, 2)), 3000, r));
        assertEquals(70, reply.getCode());
        assertEquals(2, (int) ((ACKLVObject) reply.getContent()).<Integer>get(3));

        // ACConstant.deviceFinds is a static list, so it is replaced here and emptied again below
        // to keep this entry from other tests.
        ACConstant.deviceFinds = new ArrayList<>();
        ACConstant.deviceFinds.add(new ACDeviceFind(device.getSubDomainId(), "127.0.0.1", "FAN0000000000001"));
        assertTrue(bind.isDeviceLocalOnline("FAN0000000000001"));
        // The two-argument check also matches the subdomain, so subdomain id plus one finds
        // nothing for the same physical id.
        assertFalse(bind.isDeviceLocalOnline(device.getSubDomainId() + 1, "FAN0000000000001"));
        // A local find alone gives LOCAL_ONLINE; once Sdk.standin reports the device online in the
        // cloud too, the status becomes BOTH_ONLINE.
        assertEquals(ACUserDevice.LOCAL_ONLINE, Sdk.<List<ACUserDevice>>ok(r -> bind.listDevicesWithStatus(r)).get(0).getStatus());
        Sdk.standin("online", "{\"physicalDeviceId\":\"FAN0000000000001\",\"online\":true}");
        assertEquals(ACUserDevice.BOTH_ONLINE, Sdk.<List<ACUserDevice>>ok(r -> bind.listDevicesWithStatus(r)).get(0).getStatus());
        ACConstant.deviceFinds = new ArrayList<>();

        // Setting the marshaller on the bind manager stores it in the static
        // ACDeviceManager.deviceMsgMarshaller, which DeviceTest also uses.
        bind.setDeviceMsgMarshaller(DeviceTest.TEXT);
        assertSame(DeviceTest.TEXT, ACDeviceManager.deviceMsgMarshaller);
        // This overload takes the subdomain name, and the string content goes out and comes back
        // through the TEXT marshaller.
        assertEquals("hi", Sdk.<ACDeviceMsg>ok(r -> bind.sendToDeviceWithOption("FAN0000000000001", "fans", new ACDeviceMsg(1, "hi"), 3000, r)).getContent());
    }

    @Test
    public void errorsOfTheManagerAndTheCloud() throws Exception {
        Sdk.signUp("bind-errors@example.test", "pw");
        // BAD_CODE and NOT_FOUND come from standin.Cloud, while an empty physical id is refused
        // with INVALID_PARAMETERS and a call made after logout with NO_LOGIN.
        assertEquals(standin.Cloud.BAD_CODE, fails(r -> bind.bindDeviceWithShareCode("no-such-code", r)));
        assertEquals(standin.Cloud.NOT_FOUND, fails(r -> bind.unbindDevice("NOT-MINE", 1, r)));
        assertEquals(ACException.INVALID_PARAMETERS, fails(r -> bind.changeName("", 1, "x", r)));
        AC.accountMgr().logout();
        assertEquals(ACException.NO_LOGIN, fails(r -> bind.listDevices(r)));
    }
}
