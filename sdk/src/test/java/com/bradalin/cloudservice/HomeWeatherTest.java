/*
 * Checks ACGroupManager homes and rooms and ACWeatherManager air and weather queries against the
 * cloud that Sdk.start sets up, with calls wrapped by Sdk.ok and Sdk.fails. The home test builds a
 * home, a room and a device as the last signed-up account, then logs in as the guest, who joins
 * through a share code and is checked for what a guest may do. The weather test reads the values
 * the cloud holds for one city and checks fields and list sizes.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.Sdk.fails;
import static com.bradalin.cloudservice.Sdk.ok;
import static org.junit.Assert.assertEquals;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACAQI;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACHome;
import com.bradalin.service.ACHomeUser;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACRoom;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Homes and rooms (ACGroupManager), and weather, PM2.5 and AQI (ACWeatherManager). */
@RunWith(Sdk.Runner.class)
public class HomeWeatherTest {

    @Before
    public void setUp() throws Exception {
        Sdk.start();
    }

    @Test
    public void homeWithARoomADeviceAndASecondUser() throws Exception {
        long guest = Sdk.signUp("guest@example.test", "pw");
        // Signed up last, so this account creates the home and is later listed as its owner.
        long owner = Sdk.signUp("home-owner@example.test", "pw");
        ACGroupManager homes = new ACGroupManager();
        ACHome home = ok(r -> homes.createHome("cabin", r));
        ACRoom room = ok(r -> homes.createRoom(home.homeId, "kitchen", r));
        ACUserDevice kettle = ok(r -> homes.addDeviceToHome("kettles", "KETL000000000001", home.homeId, "kettle", r));
        // The kettle is added to the home first and only then moved into the room.
        ok(r -> homes.moveDeviceToRoom(kettle.getDeviceId(), home.homeId, room.roomId, r));
        ok(r -> homes.changeRoomName(home.homeId, room.roomId, "galley", r));
        assertEquals("galley", Sdk.<List<ACRoom>>ok(r -> homes.listRooms(home.homeId, r)).get(0).name);

        // The static find list is filled so the room listing reports LOCAL_ONLINE, then emptied
        // again for other tests.
        ACConstant.deviceFinds = new ArrayList<>();
        ACConstant.deviceFinds.add(new ACDeviceFind(kettle.getSubDomainId(), "127.0.0.1", "KETL000000000001"));
        List<ACUserDevice> inRoom = ok(r -> homes.listRoomDevicesWithStatus(home.homeId, room.roomId, r));
        assertEquals("kettle", inRoom.get(0).getName());
        assertEquals(ACUserDevice.LOCAL_ONLINE, inRoom.get(0).getStatus());
        ACConstant.deviceFinds = new ArrayList<>();
        // Removing the device from the room keeps it in the home, giving zero room devices and one
        // home device.
        ok(r -> homes.removeDeviceFromRoom(kettle.getDeviceId(), home.homeId, room.roomId, r));
        assertEquals(0, Sdk.<List<ACUserDevice>>ok(r -> homes.listRoomDevices(home.homeId, room.roomId, r)).size());
        assertEquals(1, Sdk.<List<ACUserDevice>>ok(r -> homes.listHomeDevices(home.homeId, r)).size());
        String code = ok(r -> homes.getHomeShareCode(home.homeId, 60, r));

        AC.accountMgr().logout();
        ok(r -> AC.accountMgr().login("guest@example.test", "pw", r));
        // The guest joins the same home through the share code but may not rename it.
        assertEquals(home.homeId, Sdk.<ACHome>ok(r -> homes.joinHomeWithShareCode(code, r)).homeId);
        assertEquals(standin.Cloud.NOT_ALLOWED, fails(r -> homes.changeHomeName(home.homeId, "mine", r)));
        List<ACHomeUser> users = ok(r -> homes.listHomeUsers(home.homeId, r));
        assertEquals(owner, users.get(0).userId);
        // The owner comes first with userType 1, and the guest second.
        assertEquals(1, users.get(0).userType);
        assertEquals(guest, users.get(1).userId);
        assertEquals("cabin", Sdk.<List<ACHome>>ok(r -> homes.listHomes(r)).get(0).name);
    }

    @Test
    public void latestAndLastDaysOfEachKind() throws Exception {
        Sdk.signUp("weather@example.test", "pw");
        ACWeatherManager weather = new ACWeatherManager();
        ACPM25 pm25 = ok(r -> weather.getLatestPM25("testville", r));
        assertEquals("2026-12-16 16:00:00", pm25.timestamp);
        assertEquals(10, pm25.avg);
        assertEquals(30, pm25.max);
        List<ACPM25> days = ok(r -> weather.getLastDaysPM25("testville", 2, r));
        assertEquals("2026-12-15", days.get(0).timestamp);
        assertEquals(50, days.get(0).avg);
        // Asking for 3 hours of PM2.5 gives 2 entries, so a list can be shorter than the hours
        // requested.
        assertEquals(2, Sdk.<List<ACPM25>>ok(r -> weather.getLastHoursPM25("testville", 3, r)).size());

        ACAQI aqi = ok(r -> weather.getLatestAqi("testville", r));
        assertEquals(15, aqi.AQI);
        assertEquals(45, aqi.maxAQI);
        // The first entry of the daily AQI list has maxAQI 80, against 45 for the latest reading.
        assertEquals(80, Sdk.<List<ACAQI>>ok(r -> weather.getLastDaysAqi("testville", 2, r)).get(0).maxAQI);
        assertEquals(1, Sdk.<List<ACAQI>>ok(r -> weather.getLastHoursAqi("testville", 1, r)).size());

        ACWeather now = ok(r -> weather.getLatestWeather("testville", r));
        // Temperatures are doubles compared with delta 0, so they must match exactly.
        assertEquals(5.0, now.temperature, 0);
        assertEquals(6.0, now.maxTemperature, 0);
        assertEquals(60, now.maxHumidity);
        List<ACWeather> lastDays = ok(r -> weather.getLastDaysWeather("testville", 1, r));
        assertEquals(1, lastDays.size());
        assertEquals(2.0, lastDays.get(0).minTemperature, 0);
        assertEquals(2, Sdk.<List<ACWeather>>ok(r -> weather.getLastHoursWeather("testville", 3, r)).size());
    }

    @Test
    public void errorsOfTheManagersAndTheCloud() throws Exception {
        Sdk.signUp("home-errors@example.test", "pw");
        ACGroupManager homes = new ACGroupManager();
        // Home id 0 gives INVALID_PARAMETERS, while an unknown home id and an unknown city give
        // the cloud's NOT_FOUND.
        assertEquals(ACException.INVALID_PARAMETERS, fails(r -> homes.deleteHome(0, r)));
        assertEquals(standin.Cloud.NOT_FOUND, fails(r -> homes.listRooms(987654, r)));
        assertEquals(standin.Cloud.NOT_FOUND, fails(r -> new ACWeatherManager().getLatestPM25("atlantis", r)));
        AC.accountMgr().logout();
        // After logout both managers answer NO_LOGIN.
        assertEquals(ACException.NO_LOGIN, fails(r -> homes.listHomes(r)));
        assertEquals(ACException.NO_LOGIN, fails(r -> new ACWeatherManager().getLatestAqi("testville", r)));
    }
}
