package de.daldazo.servicenative.dieselcare;

import backend.Answer;
import backend.Backend;
import backend.Request;
import backend.ServerRule;
import backend.VehicleBackend;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.dieselcare.model.VIN;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static de.daldazo.servicenative.dieselcare.DieselTesting.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VinCheckTest {

    @Rule
    public ServerRule backend = new ServerRule();

    @Test
    public void vinRuleTellsLengthCharactersAndCheckDigitApart() {
        assertEquals(0, VIN.checkVIN(""));
        assertEquals(0, VIN.checkVIN("WVWZZZ3CZ8E65432"));
        assertEquals(2, VIN.checkVIN("WVWZZZ3CZ8E65432O"));
        assertEquals(2, VIN.checkVIN("wvwzzz3cz8e654321"));
        assertEquals(-1, VIN.checkVIN("1M8GDM9A1KP042788"));
        assertEquals(1, VIN.checkVIN("1M8GDM9AXKP042788"));
        // European makers put the filler Z where the check digit goes
        assertEquals(1, VIN.checkVIN("WVWZZZ3CZ8E654321"));
    }

    @Test
    public void tasksAskAgainAfterAFailureOrAnUnknownVinButNotAfterAnAnswer() throws Exception {
        final List<String> calls = new ArrayList<>();
        class Listener implements VehicleTask.VehicleListener, IssueTask.IssueListener {
            public void onVehicle(String vin, Vehicle vehicle, boolean real) {
                calls.add(vehicle.description + (real ? " real" : ""));
            }

            public void onVehicleError(String vin) {
                calls.add("vehicle error");
            }

            public void onIssue(String vin, Affection affection) {
                calls.add("affected " + affection.affected);
            }

            public void onIssueError(String vin) {
                calls.add("issue error");
            }
        }
        Listener listener = new Listener();
        String passat = "WVWZZZ3CZ8E654321";
        backend.server.route(new Backend() {
            @Override
            public Answer answer(Request request) {
                return Answer.status(500);
            }
        }, "/dieselcare/rest/vehicle/", "/dieselcare/rest/affection/");
        VehicleTask.start(passat, listener);
        waitFor(() -> calls.size() == 1);
        IssueTask.start(passat, listener);
        waitFor(() -> calls.size() == 2);

        backend.server.route(new VehicleBackend(), "/dieselcare/rest/vehicle/", "/dieselcare/rest/affection/");
        VehicleTask.start(passat, listener);
        waitFor(() -> calls.size() == 3);
        IssueTask.start(passat, listener);
        waitFor(() -> calls.size() == 4);
        int asked = backend.server.requests().size();
        VehicleTask.start(passat, listener);
        IssueTask.start(passat, listener);
        assertEquals("[vehicle error, issue error, Passat 2.0 TDI, affected true, Passat 2.0 TDI, affected true]", calls.toString());
        assertEquals(asked, backend.server.requests().size());

        // an unknown VIN answers a vehicle without a vin, and is asked again
        VehicleTask.start("WVWZZZ1JZ3W386752", listener);
        waitFor(() -> calls.size() == 7);
        VehicleTask.start("WVWZZZ1JZ3W386752", listener);
        waitFor(() -> calls.size() == 8);
        assertEquals(asked + 4, backend.server.requests().size());
    }
}
