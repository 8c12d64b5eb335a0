/*
 * Robolectric tests for the geo-location (fence) page. Each test starts a new StandInServer, logs
 * in and opens MENU_GEO_LOCATION. It changes the radius, the switch, the chosen store or the
 * searched address, then checks both the page and the site record on the server. Saving goes
 * through the page's submit button and then a confirmation dialog. The switch, unlike saving,
 * sends its change on its own. await polls for results that arrive from background work, such as
 * place suggestions and map fixes.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds, running awaitHttp and sleeping 20 ms between checks. The final
     * assertion fails with "timed out" if the condition never held.
     */
    private static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.awaitHttp();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The store's fence loads on with its 150 m radius; a 50 m radius saved is kept by the
     * stand-in, and turning the fence off is sent at once.
     */
    @Test
    public void savesTheRadiusAndTurnsTheFenceOff() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_GEO_LOCATION", false);
        AppDriver.awaitHttp();
        android.widget.Switch fence = main.findViewById(R.id.enableGeoLocation);
        // The first site starts with the fence on and a 150 m radius.
        assertTrue(fence.isChecked());
        assertEquals("150", ((TextView) main.findViewById(R.id.rangeRaduis)).getText().toString());

        main.findViewById(R.id.rangeRaduis).performClick();
        AppDriver.idle();
        ((com.android.foundation.ui.component.FNOptionChooser) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        AppDriver.idle();
        assertEquals("50", ((TextView) main.findViewById(R.id.rangeRaduis)).getText().toString());
        // Submit opens a confirmation dialog; only its submit button sends the save.
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        StandInState.Site site = server.state().sites.values().iterator().next();
        assertEquals(50, site.rangeRadius);
        // The latitude is still 40.7128, which shows that only the radius changed.
        assertEquals(40.7128, site.latitude, 1e-6);
        assertTrue(site.geoLocEnable);

        // The success message is dismissed first. The switch click then sends the change without
        // any Save.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        fence.performClick();
        AppDriver.awaitHttp();
        assertTrue(!site.geoLocEnable);
        // Turning the fence off leaves the saved radius of 50.
        assertEquals(50, site.rangeRadius);
    }

    /** Another store chosen in the header: the page shows that store's fence (off, default radius). */
    @Test
    public void showsTheStoreChosenInTheHeader() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_GEO_LOCATION", false);
        AppDriver.awaitHttp();
        assertEquals("150", ((TextView) main.findViewById(R.id.rangeRaduis)).getText().toString());
        // The store chooser is an AlertDialog list. Position 1 is expected to be Lakeside Deli.
        main.findViewById(R.id.storeSelection).performClick();
        AppDriver.idle();
        ListView stores = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        stores.performItemClick(null, 1, 1);
        AppDriver.awaitHttp();
        assertEquals("Lakeside Deli", ((TextView) main.findViewById(R.id.subTitle)).getText().toString());
        // For that store the page shows a radius of 10 and the fence off.
        assertEquals("10", ((TextView) main.findViewById(R.id.rangeRaduis)).getText().toString());
        assertTrue(!((android.widget.Switch) main.findViewById(R.id.enableGeoLocation)).isChecked());
    }

    /**
     * A store without a point: with the device's position the fence can be turned on, and a place
     * picked in the address search becomes the store's point once saved.
     */
    @Test
    public void savesAPlaceFoundInTheSearch() {
        StandInState.Site site = server.state().sites.values().iterator().next();
        // Coordinates of zero are used as "no point".
        site.latitude = site.longitude = 0;
        site.geoLocEnable = false;
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_GEO_LOCATION", false);
        AppDriver.awaitHttp();
        // A device position must be known before the switch can turn the fence on.
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.0);
        here.setLongitude(-87.0);
        org.robolectric.shadows.ShadowLocationManager device = shadowOf((android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE));
        device.simulateLocation(here);
        main.findViewById(R.id.enableGeoLocation).performClick();
        AppDriver.awaitHttp();
        main.findViewById(R.id.addressLayout).performClick();
        AppDriver.idle();
        ((TextView) main.findViewById(R.id.autocomplete_places)).setText("Lake");
        ListView list = main.findViewById(R.id.placeAutocompleteList);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lakeside Deli", ((TextView) row.findViewById(R.id.address_view1)).getText().toString());
        row.performClick();
        // Back on the page, the new map's first fix shows the place.
        await(() -> {
            TextView address = main.findViewById(R.id.address_view);
            if (address != null && "48 Lake Shore Drive, Chicago, IL 60611".contentEquals(address.getText())) return true;
            device.simulateLocation(here);
            return false;
        });
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // The saved point, 40.80 and -88.64, comes from the picked place and not from the device
        // position of 41, -87.
        assertEquals(40.80, site.latitude, 1e-6);
        assertEquals(-88.64, site.longitude, 1e-6);
    }

    /**
     * A store with no point and no radius shows the default 10 m radius, and the fence can't be
     * turned on: the page says the location is unknown and sends nothing.
     */
    @Test
    public void refusesTheFenceWithoutAPoint() {
        StandInState.Site site = server.state().sites.values().iterator().next();
        site.latitude = site.longitude = 0;
        site.rangeRadius = 0;
        site.geoLocEnable = false;
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_GEO_LOCATION", false);
        AppDriver.awaitHttp();
        // The page shows 10 even though the stored radius is 0.
        assertEquals("10", ((TextView) main.findViewById(R.id.rangeRaduis)).getText().toString());
        android.widget.Switch fence = main.findViewById(R.id.enableGeoLocation);
        fence.performClick();
        AppDriver.awaitHttp();
        // The switch springs back off, the page reports locationUnKnown through
        // PunchDetailFragmentTest.lastError, and the site keeps its values.
        assertTrue(!fence.isChecked());
        assertEquals(main.getString(R.string.locationUnKnown), PunchDetailFragmentTest.lastError());
        assertTrue(!site.geoLocEnable);
        assertEquals(0, site.rangeRadius);
    }
}
